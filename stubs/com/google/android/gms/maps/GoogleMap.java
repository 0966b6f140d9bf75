/*
 * Stand-in for Google Play services maps (not available here). The real map is drawn from Google's
 * servers; this one is a blank view that keeps the camera, answers with projection math, reports
 * taps as map clicks and the camera idle after each move.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PointOfInterest;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest pointOfInterest);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mapClickListener != null) {
                    Point point = new Point((int) event.getX(), (int) event.getY());
                    mapClickListener.onMapClick(getProjection().fromScreenLocation(point));
                }
                v.performClick();
            }
            return true;
        });
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public final void moveCamera(CameraUpdate update) {
        // Like the real map, the zoom stays within the map's limits.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.position.zoom));
        cameraPosition = CameraPosition.fromLatLngZoom(update.position.target, zoom);
        // The camera comes to rest after the current frame, as on the real map.
        handler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    /** Nothing to animate on a blank map: the camera moves at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The blank map shows no points of interest, so this listener is never called. */
    public final void setOnPoiClickListener(OnPoiClickListener listener) {
    }
}
