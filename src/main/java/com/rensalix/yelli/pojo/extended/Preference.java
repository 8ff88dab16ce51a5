package com.rensalix.yelli.pojo.extended;

import com.rensalix.yelli.pojo.MExtendedProfileSectionPreference;

/**
 * Same shape as MExtendedProfileSectionPreference (type, id, question, options).
 */
public class Preference extends MExtendedProfileSectionPreference {

}
