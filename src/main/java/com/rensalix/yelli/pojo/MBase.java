package com.rensalix.yelli.pojo;

/**
 * Base of MSetting. It declares no fields, since MSetting declares the error fields itself and Gson
 * refuses two fields with the same JSON name.
 */
public class MBase {

}
