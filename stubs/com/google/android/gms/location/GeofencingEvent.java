/*
 * Stand-in for Google Play services' location (Google Play services is absent here): reads a
 * transition that GeofencingClient sent back from the intent's extras.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.extra.GEOFENCES";

    private final int transition;
    private final List<ParcelableGeofence> geofences;

    private GeofencingEvent(int transition, List<ParcelableGeofence> geofences) {
        this.transition = transition;
        this.geofences = geofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                intent.<ParcelableGeofence>getParcelableArrayListExtra(EXTRA_GEOFENCES));
    }

    /** An intent that GeofencingClient did not send holds no transition. */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return new ArrayList<Geofence>(geofences);
    }
}
