/*
 * Checks what BootCompleteListener does after a locked boot with two stored profiles and the
 * service stored as switched off. Two alarms must be scheduled, notification 1001 must be posted,
 * and the stored place must be registered as a geofence. The profiles are written to device
 * protected storage. The listener gets a wrapper whose device protected context keeps that storage
 * but takes system services from the application, so alarms, notifications and location land in
 * the shadows the assertions read. The main looper is idled after the receive and after the
 * simulated fix so posted work runs before each check.
 */
package com.velrobex.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.profile.model.LocationTrigger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockedBootReschedulesTimeRangesRegistersPlacesAndShowsTheDisabledNotification() {
        Profile night = new Profile("Night");
        night.setTimeEnabled(true);
        night.setStartTime(22, 0);
        night.setEndTime(6, 0);
        // The place id 3b is what the geofence event at the end is checked for.
        night.setLocations(new ArrayList<>(Collections.singletonList(
                new LocationTrigger("3b", "Home", new LatLng(52.5, 13.4), 150f))));
        // The app keeps its files in device protected storage (defaultToDeviceProtectedStorage)
        ProfileStore store = new ProfileStore(app.createDeviceProtectedStorageContext());
        store.addProfile(night);
        store.addProfile(new Profile("Plain"));
        store.persistChanges();
        // Stores the service as switched off; the test expects notification 1001 to be shown for
        // that.
        new AppPreferences(app).put("pref_service_enabled", false);
        // Fine location is granted because the platform requires it for geofence registration.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // On a device the storage contexts share one set of system services
        Context deviceStorage = app.createDeviceProtectedStorageContext();
        // Only createDeviceProtectedStorageContext is overridden; the context it returns keeps
        // device protected files but asks app for every system service, which holds the shadow
        // managers queried below.
        Context context = new ContextWrapper(app) {
            @Override
            public Context createDeviceProtectedStorageContext() {
                return new ContextWrapper(deviceStorage) {
                    @Override
                    public Object getSystemService(String name) {
                        return app.getSystemService(name);
                    }
                };
            }
        };
        new BootCompleteListener().onReceive(context, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        // Runs work the receiver posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Two alarms with Night as the only stored profile that has a time range; Plain sets none.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1001));

        // The stored place's geofence is registered: a fix there reports it entered
        Location home = new Location(LocationManager.GPS_PROVIDER);
        home.setLatitude(52.5);
        home.setLongitude(13.4);
        // A fix at the stored place's centre, inside its 150 radius.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(home);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The transition arrives as a broadcast, so the newest broadcast intent carries the
        // geofencing event.
        GeofencingEvent event = GeofencingEvent.fromIntent(broadcasts.get(broadcasts.size() - 1));
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        assertEquals("3b", event.getTriggeringGeofences().get(0).getRequestId());
    }
}
