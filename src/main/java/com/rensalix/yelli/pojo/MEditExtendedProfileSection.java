/*
 * One editable profile section: its questions, with the capitalised JSON keys SectionId and
 * SectionName bound to camel-case fields.
 */
package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MEditExtendedProfileSection {

    public List<MEditExtendedProfileSectionQuestion> questions;
    public @SerializedName("SectionId")
    String sectionId;
    public @SerializedName("SectionName")
    String sectionName;

}
