package com.rensalix.yelli.pojo;

/**
 * Answer to logout: 0/41 logged out, 1/37 an error to show, 1/31 an invalid session.
 */
public class LogOutData extends EntityResponseObject {

}
