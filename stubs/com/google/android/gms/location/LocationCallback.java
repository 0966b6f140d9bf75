/*
 * Stand-in for Google Play services' location (Google Play services is absent here): receives the
 * fixes that FusedLocationProviderClient asked for.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
