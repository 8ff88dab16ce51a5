// Stand-in for Google Play services com.google.android.gms.common.ConnectionResult (the result codes
// of a connection; the stand-in's services are always there).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
