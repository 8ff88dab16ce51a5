/*
 * Holds two permission name strings as compile-time constants for other code to reference.
 */
package com.rensalix.yelli;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.appdupe.flamerapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="in.wptrafficanalyzer.locationroutemylocationv2.permission.MAPS_RECEIVE";
    }
}
