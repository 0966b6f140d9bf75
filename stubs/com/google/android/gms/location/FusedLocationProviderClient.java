/*
 * Stand-in for Google Play services' location (Google Play services is absent here): hands the
 * request on to the framework's LocationManager, from the first enabled provider, and each fix on
 * to the callback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the fused provider, which weighs the request's priority, this uses only the request's
 * interval, with no minimum distance, on the first enabled provider.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        String provider = LocationServices.enabledProvider(context);
        if (provider != null) {
            LocationListener listener = fix -> callback.onLocationResult(new LocationResult(fix));
            listeners.put(callback, listener);
            manager.requestLocationUpdates(provider, request.interval, 0, listener,
                    looper != null ? looper : Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
