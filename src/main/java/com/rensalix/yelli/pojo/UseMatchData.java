/*
 * Error fields for a response; the JSON key errMsg binds to the field errormessage, and the
 * protected fields are visible to subclasses.
 */
package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

public class UseMatchData {

    @SerializedName("errFlag")
    protected int errFlag;

    @SerializedName("errNum")
    protected int errNum;

    @SerializedName("errMsg")
    protected String errormessage;

}
