package com.rensalix.yelli.pojo;

/**
 * The errFlag / errNum / errMsg envelope of the backend's answers, read through UseMatchData's
 * fields. errFlag 0 means success and 1 an error described by errNum and errMsg.
 */
public class EntityResponseObject extends UseMatchData {

    public int getErrFlag() {
        return errFlag;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errormessage;
    }

}
