/*
 * Gson model of one job entry: company and position, possibly null.
 */
package com.rensalix.yelli.pojo;

public class YelliWorkData {

    private String company;
    private String position;

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

}
