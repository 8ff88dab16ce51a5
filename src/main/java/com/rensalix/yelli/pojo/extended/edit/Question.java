package com.rensalix.yelli.pojo.extended.edit;

import com.rensalix.yelli.pojo.MEditExtendedProfileSectionQuestion;

/**
 * Same shape as MEditExtendedProfileSectionQuestion.
 */
public class Question extends MEditExtendedProfileSectionQuestion {

}
