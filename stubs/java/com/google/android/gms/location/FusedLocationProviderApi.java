// Stand-in for Google Play services com.google.android.gms.location.FusedLocationProviderApi: hands on
// to the device's android.location.LocationManager (under Robolectric, the fix a test sets with
// shadowOf(locationManager).setLastKnownLocation(...) or simulateLocation(...)).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private final Map<LocationListener, android.location.LocationListener> registered =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /** The freshest last known fix of the device's providers, or null when none has one. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location freshest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (freshest == null || location.getTime() > freshest.getTime())) {
                freshest = location;
            }
        }
        return freshest;
    }

    /** Passes every fix of the enabled providers (but the passive one) on to the listener, on the main thread. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager locationManager = locationManager(client);
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
            }
        }
        synchronized (registered) {
            registered.put(listener, forward);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (registered) {
            forward = registered.remove(listener);
        }
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
