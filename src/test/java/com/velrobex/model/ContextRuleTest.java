/*
 * Checks how ContextRule decides whether a profile matches the current device state. The cases are
 * time ranges that cross midnight, the any-condition and all-conditions modes, a headset already
 * connected when the singleton is built, and the enabled flag. Most tests share one ContextRule
 * that emptyStatus rebuilds from a hand-written parcel before each test. Each test then changes it
 * through setters while TestClock fixes the local time, and resetClock undoes that time
 * afterwards. The headset test does not use that shared rule; it clears the static singleton by
 * reflection before and after, so getInstance starts from an empty field.
 */
package com.velrobex.model;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Parcel;

import com.velrobex.TestClock;
import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.profile.model.Network;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContextRuleTest {
    /**
     * Rebuilt by emptyStatus before every test, so whatever one test sets through the setters
     * cannot reach the next.
     */
    private ContextRule status;

    @Before
    public void emptyStatus() {
        // The state as it travels through the binder: no charger, no network, empty lists
        Parcel parcel = Parcel.obtain();
        // The writes must follow the exact order and types the CREATOR reads back; one missing or
        // extra value shifts every later read.
        parcel.writeByte((byte) 0);
        parcel.writeByte((byte) 0);
        parcel.writeValue(null);
        parcel.writeByte((byte) 1);
        parcel.writeList(new ArrayList<>());
        parcel.writeByte((byte) 1);
        parcel.writeList(new ArrayList<>());
        // Rewinds to the start so createFromParcel reads what was just written instead of starting
        // past its end.
        parcel.setDataPosition(0);
        status = ContextRule.CREATOR.createFromParcel(parcel);
    }

    @After
    public void resetClock() {
        // Clears the time a test fixed, so it does not carry into the next test.
        TestClock.reset();
    }

    /**
     * Builds a profile named Night whose only condition is a time range on whole hours; the minute
     * is always 0.
     */
    private Profile timeProfile(int start, int end) {
        Profile profile = new Profile("Night");
        profile.setTimeEnabled(true);
        profile.setStartTime(start, 0);
        profile.setEndTime(end, 0);
        return profile;
    }

    @Test
    public void singleTriggerMatchesAnyConditionAndTimeAcrossMidnight() {
        Profile profile = timeProfile(22, 6);
        profile.setNetworks(new ArrayList<>(Collections.singletonList(new Network(4, "Home"))));

        // At 12:00 the 22 to 6 range does not hold and no Wi-Fi is set, so no condition is met.
        TestClock.setLocalTime(12, 0);
        assertFalse(status.matchesProfile(profile));

        // A network equal to Network(4, "Home") matches alone, even outside the time range,
        // because one met condition is enough in this mode.
        status.setWifiNetwork(new Network(4, "Home"));
        assertTrue(status.matchesProfile(profile));

        status.setWifiNetwork(null);
        // 23:00 and 05:30 both lie in the range that wraps past midnight, so each matches with no
        // network.
        TestClock.setLocalTime(23, 0);
        assertTrue(status.matchesProfile(profile));
        TestClock.setLocalTime(5, 30);
        assertTrue(status.matchesProfile(profile));
        // 06:00 does not match, so the end hour itself is outside the range.
        TestClock.setLocalTime(6, 0);
        assertFalse(status.matchesProfile(profile));
    }

    @Test
    public void allTriggersNeedEverySetCondition() {
        Profile profile = timeProfile(8, 18);
        // With single trigger off, the time range, USB charging, the device and the place must all
        // hold together.
        profile.setSingleTrigger(false);
        profile.setUsbCharging(true);
        profile.setBluetoothDevices(new ArrayList<>(Collections.singletonList(new BluetoothDeviceItem("Car", "00:11"))));
        LocationTrigger office = new LocationTrigger("1f", "Office", new LatLng(52.5, 13.4), 100f);
        profile.setLocations(new ArrayList<>(Collections.singletonList(office)));
        TestClock.setLocalTime(9, 0);

        status.setUsbConnected(true);
        status.addBluetoothDevice(new BluetoothDeviceItem("Car", "00:11"));
        // Time, USB and the device hold at 09:00, but no geofence has been entered yet, so there
        // is no match.
        assertFalse(status.matchesProfile(profile));

        // The geofence's request id 1f is the same id the profile's LocationTrigger carries.
        ArrayList<Geofence> entered = new ArrayList<>(Collections.singletonList(new Geofence.Builder()
                .setRequestId("1f").setCircularRegion(52.5, 13.4, 100f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()));
        status.addGeofences(entered);
        assertTrue(status.matchesProfile(profile));

        // 19:00 is past the 18:00 end, so the time condition alone fails the match.
        TestClock.setLocalTime(19, 0);
        assertFalse(status.matchesProfile(profile));

        TestClock.setLocalTime(9, 0);
        // Back inside the range, losing USB alone is enough to fail.
        status.setUsbConnected(false);
        assertFalse(status.matchesProfile(profile));
    }

    @Test
    public void headsetConnectedBeforeTheStateIsReadIsListed() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
        // The shadow headset proxy lists the device before ContextRule is built, so a match must
        // come from state read while the instance is built.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        Profile profile = new Profile("Headset");
        profile.setBluetoothDevices(new ArrayList<>(Collections.singletonList(new BluetoothDeviceItem("Headset", "00:11:22:33:44:77"))));

        // Clears the cached instance so getInstance cannot hand back one left by an earlier test.
        ReflectionHelpers.setStaticField(ContextRule.class, "instance", null);
        try {
            assertTrue(ContextRule.getInstance(RuntimeEnvironment.getApplication()).matchesProfile(profile));
        } finally {
            // Cleared again in finally, even when the assertion fails, so later tests do not get
            // this instance.
            ReflectionHelpers.setStaticField(ContextRule.class, "instance", null);
        }
    }

    @Test
    public void disabledProfileNeverMatchesAndEmptyOneAlways() {
        Profile profile = new Profile("Any");
        profile.setSingleTrigger(false);
        // With single trigger off and no condition set, nothing can fail, so the profile matches.
        assertTrue(status.matchesProfile(profile));

        // The enabled flag wins over that: the same empty profile no longer matches once disabled.
        profile.setEnabled(false);
        assertFalse(status.matchesProfile(profile));
    }
}
