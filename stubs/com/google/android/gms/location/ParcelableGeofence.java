/*
 * Stand-in for Google Play services' location (Google Play services is absent here): the geofence
 * that Geofence.Builder makes. It goes into Parcels and intents, and equals any geofence with the
 * same request id.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only what this Builder sets: the expiration, loitering delay and responsiveness that the
 * library's geofence carries are neither kept nor written to the Parcel.
 */
public final class ParcelableGeofence implements Geofence, Parcelable {
    public static final Creator<ParcelableGeofence> CREATOR = new Creator<ParcelableGeofence>() {
        @Override
        public ParcelableGeofence createFromParcel(Parcel in) {
            return new ParcelableGeofence(in.readString(), in.readDouble(), in.readDouble(), in.readFloat(), in.readInt());
        }

        @Override
        public ParcelableGeofence[] newArray(int size) {
            return new ParcelableGeofence[size];
        }
    };

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    final int transitionTypes;

    ParcelableGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location fix) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, fix.getLatitude(), fix.getLongitude(), distance);
        return distance[0] <= radius;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Geofence && requestId.equals(((Geofence) o).getRequestId());
    }

    @Override
    public int hashCode() {
        return requestId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(requestId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeFloat(radius);
        parcel.writeInt(transitionTypes);
    }
}
