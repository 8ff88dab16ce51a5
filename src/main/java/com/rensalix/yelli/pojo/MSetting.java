/*
 * Settings response built on MBase: integer error fields and a message, plus the integers sex,
 * prSex, prLAge, prUAge and prRad.
 */
package com.rensalix.yelli.pojo;

public class MSetting extends MBase {

    public int errFlag;
    public int errNum;
    public String errMsg;
    public int sex;
    public int prSex;
    public int prLAge;
    public int prUAge;
    public int prRad;

}
