/*
 * Stand-in for Google Play services' location (Google Play services is absent here): geofences
 * watched on the framework's LocationManager. One registry serves the process, whatever client
 * adds or removes: it keeps each geofence with its PendingIntent and, on each fix of any provider
 * (the passive one relays them all), sends that PendingIntent when the fix enters or leaves it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every task here succeeds at once, whereas Play services can fail to add geofences, for example
 * when location is off. Transitions are worked out only from fixes that other requests produce,
 * because the passive provider makes none of its own.
 */
public class GeofencingClient {
    private static Registry registry;

    GeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        if (registry == null || registry.app != app) {
            registry = new Registry(app);
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        registry.add(request, pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        registry.remove(requestIds);
        return Tasks.forResult(null);
    }

    private static final class Fence {
        final ParcelableGeofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Fence(ParcelableGeofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static final class Registry implements LocationListener {
        final Context app;
        private final LocationManager manager;
        private final Map<String, Fence> fences = new LinkedHashMap<>();

        Registry(Context app) {
            this.app = app;
            manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        }

        void add(GeofencingRequest request, PendingIntent pendingIntent) {
            if (fences.isEmpty()) {
                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            Location last = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            for (Geofence geofence : request.geofences) {
                Fence fence = new Fence((ParcelableGeofence) geofence, pendingIntent);
                fences.put(geofence.getRequestId(), fence);
                // The starting state comes from the last passive fix. With no such fix, every
                // fence starts outside and reports ENTER only on a later fix.
                fence.inside = last != null && fence.geofence.contains(last);
                if (fence.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    send(fence, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
            }
        }

        void remove(List<String> requestIds) {
            fences.keySet().removeAll(requestIds);
            if (fences.isEmpty()) {
                manager.removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location fix) {
            for (Fence fence : fences.values()) {
                boolean inside = fence.geofence.contains(fix);
                if (inside != fence.inside) {
                    fence.inside = inside;
                    send(fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }

        private void send(Fence fence, int transition) {
            if ((fence.geofence.transitionTypes & transition) == 0) {
                return;
            }
            Intent event = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putParcelableArrayListExtra(GeofencingEvent.EXTRA_GEOFENCES,
                            new ArrayList<>(Collections.singletonList(fence.geofence)));
            try {
                fence.pendingIntent.send(app, 0, event);
            } catch (PendingIntent.CanceledException e) {
                // the app cancelled it: nobody listens any more
            }
        }
    }
}
