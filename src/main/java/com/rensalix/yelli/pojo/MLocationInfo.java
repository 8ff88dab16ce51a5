/*
 * Top-level location lookup response: a list of results plus a status string.
 */
package com.rensalix.yelli.pojo;

import java.util.List;

public class MLocationInfo {
    public List<MLocationInfoResult> results;
    public String status;

}
