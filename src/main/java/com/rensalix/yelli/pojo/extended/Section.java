/*
 * Extended profile section with a name, an id and its preferences. Each field carries @Expose, so
 * it is still read and written when Gson is set to skip unannotated fields. The capitalised field
 * names match the JSON keys SectionName and SectionId without any renaming.
 */
package com.rensalix.yelli.pojo.extended;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Section {

    @Expose
    private String SectionName;
    /**
     * Starts as an empty list, so a new section, or one parsed from JSON without this key, returns
     * an empty list rather than null; setPreferences(null) brings null back.
     */
    @Expose
    private List<Preference> preferences = new ArrayList<Preference>();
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
     *     The preferences
     */
    public List<Preference> getPreferences() {
        // Returns the stored list itself, so changes made by the caller show up in this section.
        return preferences;
    }

    /**
     * 
     * @param preferences
     *     The preferences
     */
    public void setPreferences(List<Preference> preferences) {
        this.preferences = preferences;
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
