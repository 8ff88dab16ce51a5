/*
 * One editable profile question. Every scalar arrives as a string, mandatory and maxLength
 * included; maxLength is bound from the lower-case key maxlength. options holds the choices and
 * userpref holds a list of strings.
 */
package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MEditExtendedProfileSectionQuestion {

    public String id;
    public String question;
    public String controlType;
    @SerializedName("maxlength")
    public String maxLength;
    public String description;
    public String mandatory;
    public String guideline;
    public List<MEditExtendedProfileSectionQuestionOption> options;
    public List<String> userpref;

}
