/*
 * Stand-in for Google Play services maps (not available here): a camera move, applied by
 * GoogleMap.moveCamera or animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
