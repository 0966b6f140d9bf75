/*
 * Stand-in for Google Play services maps (not available here): converts between points on the map
 * view and places, with Web-Mercator math for the camera and view size it was taken at.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    /** Pixels for the whole world, 360 degrees of longitude. */
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        // A map tile is 256 dp wide at zoom 0; each zoom level doubles the world.
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /** The point in the map view, from its top-left corner, where the place is shown. */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        // the nearer copy of the world, across the 180th meridian
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        double dy = worldY(location.latitude) - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /** The place shown at the point in the map view, from its top-left corner. */
    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        double longitude = x / worldSize * 360.0 - 180.0;
        longitude -= Math.floor((longitude + 180.0) / 360.0) * 360.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
