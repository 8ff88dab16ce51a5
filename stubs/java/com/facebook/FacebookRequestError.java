// Stand-in for the Facebook Android SDK 3.x com.facebook.FacebookRequestError: the error a stand-in
// Graph request answers with (no open session, an unknown graph path, an unreadable data file).
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
