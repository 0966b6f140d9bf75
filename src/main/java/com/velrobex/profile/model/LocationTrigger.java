/*
 * Describes a circular geofence by id, name, latitude, longitude and radius, all of which Gson
 * maps. It implements Geofence, with the id serving as the request id. The parcel carries the same
 * five fields in the order id, name, latitude, longitude, radius. Equality and hashing rest on the
 * id, and sorting compares names case-sensitively. Unlike the other trigger items, it declares no
 * selected flag.
 */
package com.velrobex.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.simpleadapter.model.AbstractItem;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class LocationTrigger extends AbstractItem implements Parcelable, Geofence {

    @SerializedName("id")
    private final String id;
    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("radius")
    private float radius;

    public static final Parcelable.Creator<LocationTrigger> CREATOR = new Parcelable.Creator<LocationTrigger>() {

        @Override
        public LocationTrigger createFromParcel(Parcel in) {
            return new LocationTrigger(in);
        }

        @Override
        public LocationTrigger[] newArray(int size) {
            return new LocationTrigger[size];
        }
    };

    /**
     * Copies the coordinates out of latLng, which must not be null; the LatLng object itself is
     * not kept.
     */
    public LocationTrigger(String id, String name, LatLng latLng, float radius) {
        this.id = id;
        this.name = name;
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.radius = radius;
    }

    /**
     * Copies every field from another trigger and also passes it to the superclass constructor, so
     * the copy equals the source through their shared id.
     */
    public LocationTrigger(LocationTrigger location) {
        super(location);
        this.id = location.id;
        this.name = location.name;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.radius = location.radius;
    }

    protected LocationTrigger(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
    }

    /**
     * The id doubles as the Geofence request id, which equals compares against.
     */
    @Override
    public String getRequestId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Changes position only; the id stays fixed, so equality and the hash code are unaffected.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int compareName(LocationTrigger other) {
        return name.compareTo(other.name);
    }

    @Override
    public int compareTo(Object other) {
        return this.compareName((LocationTrigger) other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeFloat(radius);
    }

    /**
     * Builds a new LatLng from the stored values on every call.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        // Prints longitude before latitude; for latitude 52.5 and longitude 13.4 the result is
        // "LocationTrigger\Geofence{Home : 13.4 : 52.5}". The doubled backslash in the literal
        // yields a single one.
        return "LocationTrigger\\Geofence{" + name + " : " + longitude + " : " + latitude + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Accepts any Geofence, not only LocationTrigger, and matches on request id, so another
        // Geofence with the same request id counts as equal here.
        if (o == null || !(o instanceof Geofence)) return false;

        Geofence that = (Geofence) o;
        return this.id.equals(that.getRequestId());
    }

    @Override
    public int hashCode() {
        // Uses the id's hash, matching the id-based equals.
        return id.hashCode();
    }
}
