/*
 * Stand-in for Google Play services maps (not available here): a labelled place on the map. The
 * blank map shows none, so none is ever clicked.
 */
package com.google.android.gms.maps.model;

public final class PointOfInterest {
    public final LatLng latLng;
    public final String placeId;
    public final String name;

    public PointOfInterest(LatLng latLng, String placeId, String name) {
        this.latLng = latLng;
        this.placeId = placeId;
        this.name = name;
    }
}
