/*
 * Stand-in for Google Play services' location (Google Play services is absent here): how often
 * fixes are wanted. The provider is the first enabled one, whatever the priority.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
