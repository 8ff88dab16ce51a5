// Stand-in for the Facebook Android SDK 3.x com.facebook.HttpMethod (the Graph requests made are all GET).
package com.facebook;

public enum HttpMethod {
    GET
}
