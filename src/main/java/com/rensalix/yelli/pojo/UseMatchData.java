package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

public class UseMatchData {

    @SerializedName("errFlag")
    private int errFlag;

    @SerializedName("errNum")
    private int errNum;

    /**
     * The JSON key errMsg fills the field errormessage. No accessors are declared for any field.
     */
    @SerializedName("errMsg")
    private String errormessage;

}
