/*
 * One option of an editable question: an id and its text, held in public fields that also have
 * setters.
 */
package com.rensalix.yelli.pojo;

public class MEditExtendedProfileSectionQuestionOption {

    public String optionId;
    public String optionText;

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

}
