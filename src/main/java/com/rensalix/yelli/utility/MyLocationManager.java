/*
 * Wraps a Google Play services client to give the device's location through the fused location
 * provider. A caller first runs checkPlayServices, which sets playServicesAvailable.
 * connectLocationClient then builds the GoogleApiClient once and connects it only when play
 * services are available. The connection callbacks set locationServiceConnected and notify the
 * optional OnLocationConnectedCallbacks listener on connect, failure and suspension alike.
 * getMyCurrentLocation returns the last known location; when none is known it returns null and
 * starts one round of updates that onLocationChanged stores and stops.
 */
package com.rensalix.yelli.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class MyLocationManager implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {
    
    public Context context;
    /**
     * Both flags are written by checkPlayServices and the connection callbacks, and
     * locationServiceConnected is the gate that getMyCurrentLocation checks.
     */
    public boolean locationServiceConnected, playServicesAvailable;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest locationRequest;
    private OnLocationConnectedCallbacks mListener;
    

    public MyLocationManager(Context context) {
        this.context = context;
        this.locationRequest = new LocationRequest();
        // Asks for high accuracy, an update about every 5000 ms and none faster than every 1000
        // ms; it is used only by the update request in getMyCurrentLocation.
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(5000L);
        this.locationRequest.setFastestInterval(1000L);
    }

    
    /**
     * Check google play service is enabled or not.
     * @return
     */
    public boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        
        if (status != ConnectionResult.SUCCESS) {
           
            playServicesAvailable = false;
            // Both branches reset locationServiceConnected to false, so calling this after
            // connecting makes getMyCurrentLocation return null until the next onConnected.
            locationServiceConnected = false;
        } else {
           
            playServicesAvailable = true;
            locationServiceConnected = false;
        }

        return playServicesAvailable;
    }

    
    /**
     * Check whether GPS or network location is enabled
     * @return
     */
    public boolean isLocationEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = null;

        // lm is always null at this point, so the system LocationManager is fetched on every call;
        // each provider check is wrapped so that an exception counts as disabled.
        if(lm == null)
            lm = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }

    
    /**
     * if google play service is available the connect to google client different api's
     */
    public void connectLocationClient() {
        if (playServicesAvailable) {
            if (mGoogleApiClient == null) {
                buildGoogleApiClient();
            }
            // Unless checkPlayServices succeeded earlier, playServicesAvailable is false and
            // nothing connects.
            mGoogleApiClient.connect();
            
        }
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void disconnectLocationClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            // The flag is cleared only when a client exists, and the client object is kept so that
            // a later connectLocationClient reuses it.
            locationServiceConnected = false;
        }
    }


    /**
     * return current location of device
     * if last know location is not available then location update will request for
     * update location
     * @return
     */
    public Location getMyCurrentLocation() {
        
        // Returns null before onConnected, and after a failure, suspension or disconnect.
        if (locationServiceConnected) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mLastLocation == null) {
                // With no cached fix, the manager registers itself for updates and still returns
                // null this time; onLocationChanged later stores the first fix and removes the
                // registration.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            }
            
            return mLastLocation;
        } else {
            return null;
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mLastLocation = location;
    }
    
    public boolean isConnected() {
        return locationServiceConnected;
    }


    public void setOnLocationConnectedListener(OnLocationConnectedCallbacks listener) {
        this.mListener = listener;
    }

    public static interface OnLocationConnectedCallbacks {
        public void onConnectionFinished();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        locationServiceConnected = false;
        
        if (mListener != null)
            mListener.onConnectionFinished();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        locationServiceConnected = true;
        
        // The same listener call fires for success, failure and suspension, so the listener has to
        // read isConnected to tell them apart.
        if (mListener != null)
            mListener.onConnectionFinished();
    }

    @Override
    public void onConnectionSuspended(int status) {
        locationServiceConnected = false;
        
        if (mListener != null)
            mListener.onConnectionFinished();
    }
}
