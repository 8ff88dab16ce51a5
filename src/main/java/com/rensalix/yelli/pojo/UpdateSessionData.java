package com.rensalix.yelli.pojo;

/**
 * Answer to updateSession: errFlag 0 with errNum 59 carries the new token, errFlag 1 with errNum 60
 * asks for a new Facebook sign-in.
 */
public class UpdateSessionData extends EntityResponseObject {

    private String token;

    public String getToken() {
        return token;
    }

}
