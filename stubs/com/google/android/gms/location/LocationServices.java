/*
 * Stand-in for Google Play services' location (Google Play services is absent here): hands out the
 * clients, which work on the framework's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationServices {

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    /** The first enabled provider that makes fixes (the passive one only relays them), or null. */
    static String enabledProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return provider;
            }
        }
        return null;
    }
}
