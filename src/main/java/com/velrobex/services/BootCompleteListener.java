/*
 * Re-arms the app's background behaviour after a boot. It loads the stored profiles and
 * reschedules the time ranges of each time-enabled profile. It may show a notice that the service
 * is off, and it broadcasts a manual update so the event receivers re-check the device state. When
 * fine location permission is granted, it registers one geofence for every location trigger across
 * all profiles. onReceive fills the profiles field and then the locationClient field before it
 * calls registerGeofences, which reads both, so registerGeofences needs onReceive to have run
 * first.
 */
package com.velrobex.services;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.velrobex.helpers.NotificationHelper;
import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.Profile;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.modelview.ProfileStore;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import net.grandcentrix.tray.AppPreferences;

import java.util.ArrayList;

public class BootCompleteListener extends BroadcastReceiver {
    /**
     * Filled by onReceive from the profile store and read by registerGeofences, which needs it to
     * be set already.
     */
    private UpdatableTreeSet<Profile> profiles;
    /**
     * Assigned only after fine location permission is confirmed, just before registerGeofences
     * uses it.
     */
    private GeofencingClient locationClient;

    private Geofence createGeofence(String id, double latitude, double longitude, float radius) {
        Geofence.Builder builder = new Geofence.Builder();

        builder.setRequestId(id);
        builder.setCircularRegion(latitude, longitude, radius);
        // The fences never expire and fire on both entry and exit, so the device state can both
        // gain and lose a place.
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

        return builder.build();
    }

    private GeofencingRequest buildGeofencingRequest(ArrayList<Geofence> geoFences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // INITIAL_TRIGGER_ENTER makes the platform report an entry at once for any fence the
        // device is already inside, so a profile tied to the current place can match without the
        // user moving.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geoFences);

        return builder.build();
    }

    /**
     * Builds one fence per location trigger of every loaded profile and hands them all to the
     * geofencing client in a single request.
     */
    public void registerGeofences(Context context) {
        ArrayList<Geofence> geofences = new ArrayList<>();

        // Add the locations of all profiles
        for(Profile profile:profiles) {


            ArrayList<LocationTrigger> locations = profile.getLocations();

            //noinspection Convert2streamapi
            for (LocationTrigger location : locations) {
                Geofence geofence = createGeofence(location.getRequestId(),
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getRadius());

                geofences.add(geofence);
            }
        }
        // The request is skipped when no profile has any location trigger; for example, two
        // profiles with empty location lists leave the list at size 0.
        if(geofences.size() != 0) {
            GeofencingRequest request = buildGeofencingRequest(geofences);

            // The action matches the custom action that NotificationService registers its
            // SoundEventReceiver for. Request code 0 with FLAG_UPDATE_CURRENT gives the same
            // PendingIntent on each call rather than a new one.
            Intent intent = new Intent("action_location_change");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            locationClient.addGeofences(request, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Context appContext;

        // From API 24, the locked-boot broadcast is served through device-protected storage so
        // profiles can load before the first unlock. The later ACTION_BOOT_COMPLETED returns
        // early, which leaves the work to the locked-boot pass. Any other action uses the context
        // as given.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            switch (action) {
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                    appContext = context.createDeviceProtectedStorageContext();
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    return;
                default:
                    appContext = context;
                    break;
            }
        } else {
            appContext = context;
        }

        ProfileStore store = new ProfileStore(appContext);
        profiles = store.loadProfiles();

        for(Profile profile:profiles) {
            if(profile.isTimeEnabled())
                TimeRangeScheduler.scheduleProfile(appContext, profile);
        }

        // Preferences are read through the original context, not appContext. Both flags default to
        // true, so the disabled notice shows only when the service was explicitly switched off.
        AppPreferences settings = new AppPreferences(context);
        boolean serviceEnabled = settings.getBoolean("pref_service_enabled", true);
        boolean showNotification = settings.getBoolean("pref_disabled_notification", true);

        // Build service disabled notification
        if((!serviceEnabled) && (showNotification)) {
            NotificationHelper helper = new NotificationHelper(appContext);
            helper.showDisableNotification();
        }
        // Asks any registered SoundEventReceiver to pass the current device status to its listener
        // again.
        context.sendBroadcast(new Intent("action_manuel_update"));
        // Without fine location permission, no fences are registered and locationClient stays
        // null.
        if(ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient = LocationServices.getGeofencingClient(appContext);

            registerGeofences(appContext);
        }
    }
}
