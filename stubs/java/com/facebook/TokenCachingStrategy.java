// Stand-in for the Facebook Android SDK 3.x com.facebook.TokenCachingStrategy. Only the type is needed:
// the app passes null to Session.restoreSession, and the stand-in keeps no token cache.
package com.facebook;

public abstract class TokenCachingStrategy {
}
