// Stand-in for Google Play services com.google.android.gms.common.GooglePlayServicesUtil: the services
// host program is taken to be installed on the device.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
