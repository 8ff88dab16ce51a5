/*
 * One preference entry: type, id, question text, and options as one string.
 */
package com.rensalix.yelli.pojo;

public class MExtendedProfileSectionPreference {
    public String type;
    public String id;
    public String question;
    public String options;

}
