package com.rensalix.yelli.pojo;

/**
 * Answer to login: the session token and the user's own profile, in getProfile's shape. images
 * holds the five gallery slots, "" for an empty one. isFirstLogin is true on the user's first
 * sign-in ever.
 */
public class LoginData extends UserProfileData {

    private String token;
    private String fbId;
    private boolean isFirstLogin;

    public String getToken() {
        return token;
    }

    public String getFbId() {
        return fbId;
    }

    public boolean getIsFirstLogin() {
        return isFirstLogin;
    }

}
