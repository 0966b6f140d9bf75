package com.velrobex.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.profile.model.LocationTrigger;
import com.google.android.gms.maps.model.LatLng;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockedBootReschedulesTimeRangesAndShowsTheDisabledNotification() {
        Profile night = new Profile("Night");
        night.setTimeEnabled(true);
        night.setStartTime(22, 0);
        night.setEndTime(6, 0);
        night.setLocations(new ArrayList<>(Collections.singletonList(
                new LocationTrigger("3b", "Home", new LatLng(52.5, 13.4), 150f))));
        // The app keeps its files in device protected storage (defaultToDeviceProtectedStorage)
        ProfileStore store = new ProfileStore(app.createDeviceProtectedStorageContext());
        store.addProfile(night);
        store.addProfile(new Profile("Plain"));
        store.persistChanges();
        new AppPreferences(app).put("pref_service_enabled", false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // On a device the storage contexts share one set of system services
        Context deviceStorage = app.createDeviceProtectedStorageContext();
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
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1001));
    }
}
