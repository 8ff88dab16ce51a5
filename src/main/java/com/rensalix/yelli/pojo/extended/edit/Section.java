/*
 * Editable extended profile section with a name, an id and its questions. Each field carries
 * @Expose, so Gson still maps it when set to skip unannotated fields. The capitalised names match
 * the JSON keys SectionName and SectionId directly.
 */
package com.rensalix.yelli.pojo.extended.edit;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Section {

    @Expose
    private String SectionName;
    /**
     * Starts as an empty list, so a section built or parsed without questions returns an empty
     * list rather than null; setQuestions(null) brings null back.
     */
    @Expose
    private List<Question> questions = new ArrayList<Question>();
    @Expose
    private String SectionId;

    /**
     * 
     * @return
     *     The SectionName
     */
    public String getSectionName() {
        return SectionName;
    }

    /**
     * 
     * @param SectionName
     *     The SectionName
     */
    public void setSectionName(String SectionName) {
        this.SectionName = SectionName;
    }

    /**
     * 
     * @return
     *     The questions
     */
    public List<Question> getQuestions() {
        // Hands out the stored list itself, not a copy, so changes made by the caller show up in
        // this section.
        return questions;
    }

    /**
     * 
     * @param questions
     *     The questions
     */
    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * 
     * @return
     *     The SectionId
     */
    public String getSectionId() {
        return SectionId;
    }

    /**
     * 
     * @param SectionId
     *     The SectionId
     */
    public void setSectionId(String SectionId) {
        this.SectionId = SectionId;
    }

}
