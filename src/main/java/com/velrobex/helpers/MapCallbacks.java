/*
 * Combines four Google Maps callback interfaces so that one class can implement them under a
 * single type.
 */
package com.velrobex.helpers;

public interface MapCallbacks extends com.google.android.gms.maps.GoogleMap.OnCameraIdleListener,
        com.google.android.gms.maps.GoogleMap.OnMapClickListener,
        com.google.android.gms.maps.GoogleMap.OnPoiClickListener,
        com.google.android.gms.maps.OnMapReadyCallback {
}
