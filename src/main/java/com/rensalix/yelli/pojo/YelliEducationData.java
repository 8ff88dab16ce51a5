/*
 * Gson model of one school entry: institution and degree, either possibly null.
 */
package com.rensalix.yelli.pojo;

public class YelliEducationData {

    private String institution;
    private String degree;

    public String getInstitution() {
        return institution;
    }

    public String getDegree() {
        return degree;
    }

}
