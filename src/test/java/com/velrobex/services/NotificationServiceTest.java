/*
 * Drives NotificationService the way the system would. A Robolectric-built service is told its
 * listener is connected, and a client binds through SoundService and registers a
 * ServiceChangedListener. Device events are then sent as broadcasts, and the main looper is idled
 * so the service reacts before each assertion. Profiles are stored through ProfileStore before
 * connecting. Effects are read from the ring stream volume, the interruption filter, notification
 * 1001, the alarm manager and the media players captured at creation. setUp fixes the fallbacks
 * the tests expect once a profile ends, ring volume 5 and the all-interruptions filter, and makes
 * both default sound URIs playable; TestClock is reset after each test.
 */
package com.velrobex.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.velrobex.TestClock;
import com.velrobex.model.Profile;
import com.velrobex.modelview.ProfileStore;
import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.profile.model.Contact;
import com.velrobex.profile.model.Network;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Holds a shadow for every MediaPlayer created, in creation order, so tests can count sounds
     * and inspect the newest.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private NotificationService service;
    private SoundService binder;
    /**
     * Last profile given to onProfileChanged; connect sets it back to null so only changes made
     * during the test count.
     */
    private Profile changedTo;
    /**
     * Last value given to onStateChanged; stays null until the service reports a state.
     */
    private Boolean stateChangedTo;

    /** Answers the service's phone lookup with one contact. */
    public static class PhoneLookupProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Three values are given, matching the key and name of the Contact in
            // callFromAContactOfTheActiveProfileRings; MatrixCursor rejects a row whose length
            // differs from the projection's column count.
            cursor.addRow(new Object[]{"anna-key", "Anna", null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Android grants this normal permission at install
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // Records each new player's shadow as it is created, before the service prepares it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (Uri uri : new Uri[]{Settings.System.DEFAULT_RINGTONE_URI, Settings.System.DEFAULT_NOTIFICATION_URI}) {
            // ShadowMediaPlayer prepares only sources it has media info for; each gets a 1000 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A plugged value of 0 in the sticky battery intent means no charger when the service
        // first reads it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // These stored defaults are the values tests expect back after a profile ends: ring 5 and
        // all interruptions.
        new AppPreferences(app).put("pref_default_ring_volume", 5);
        new AppPreferences(app).put("pref_default_ringmode", NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    @After
    public void resetClock() {
        TestClock.reset();
    }

    /**
     * Returns the same instance it stored so tests can compare it with what the service reports.
     */
    private Profile store(Profile profile) {
        ProfileStore store = new ProfileStore(app);
        store.addProfile(profile);
        store.persistChanges();
        return profile;
    }

    /**
     * A profile that applies on a socket charger, with the given ring volume and the priority
     * interruption filter.
     */
    private Profile chargingProfile(String name, int ringVolume) {
        Profile profile = new Profile(name);
        profile.setSocketCharging(true);
        profile.setRingVolume(ringVolume);
        profile.setRingMode(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        return profile;
    }

    /** Starts the service as Android does for a notification listener and binds a client. */
    private void connect() throws Exception {
        // create() runs onCreate; onListenerConnected is called by hand because nothing binds the
        // listener here.
        service = Robolectric.buildService(NotificationService.class).create().get();
        service.onListenerConnected();
        binder = SoundService.Stub.asInterface(service.onBind(new Intent(app, NotificationService.class)));
        // The anonymous stub copies each callback into changedTo and stateChangedTo for the
        // assertions.
        binder.registerListener(new ServiceChangedListener.Stub() {
            @Override public void onStateChanged(boolean enabled) { stateChangedTo = enabled; }
            @Override public void onProfileChanged(Profile profile) { changedTo = profile; }
        });
        // Device state left by earlier tests
        setPower(0);
        // Cleared after the unplug, so a change that unplug reported is not mistaken for one from
        // the test.
        changedTo = null;
    }

    private void send(Intent intent) {
        // idle() runs the receiver and any work it posts to the main looper before returning.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPower(int plugged) {
        // The sticky intent is replaced first, so a reader of the battery state while handling the
        // power broadcast sees the new plug value; 0 sends disconnected, any other value
        // connected.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        send(new Intent(plugged != 0 ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    private int ringVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_RING);
    }

    private Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under 1001, which tests use to check that the
        // notification is gone.
        return shadowOf(manager).getNotification(1001);
    }

    @Test
    public void chargingProfileIsAppliedAndDefaultsReturn() throws Exception {
        Profile desk = store(chargingProfile("Desk", 3));
        connect();

        // AC power meets Desk's socket charging condition, giving ring 3 and the priority filter.
        setPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(3, ringVolume());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, service.getCurrentInterruptionFilter());
        assertEquals(desk, changedTo);
        assertEquals(desk, binder.getCurrentProfile());

        // Unplugging ends Desk, and the setUp defaults come back: ring 5, all interruptions, no
        // current profile.
        setPower(0);
        assertEquals(5, ringVolume());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, service.getCurrentInterruptionFilter());
        assertNull(binder.getCurrentProfile());
    }

    @Test
    public void wifiAndBluetoothEventsActivateTheirProfiles() throws Exception {
        Profile wifi = new Profile("Wifi");
        wifi.setNetworks(new ArrayList<>(Collections.singletonList(new Network(7, "Home"))));
        wifi.setRingVolume(1);
        Profile car = new Profile("Car");
        car.setBluetoothDevices(new ArrayList<>(Collections.singletonList(new BluetoothDeviceItem("Car", "00:11:22:33:44:55"))));
        car.setRingVolume(2);
        store(wifi);
        store(car);
        connect();

        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // SSID Home with network id 7 matches the Wifi profile's Network(7, "Home").
        shadowOf(info).setSSID("Home");
        shadowOf(info).setNetworkId(7);
        shadowOf(wifiManager).setConnectionInfo(info);
        // The broadcast only says the network is connected; the SSID and id sit in the shadow
        // WifiManager's connection info.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        assertEquals(wifi, changedTo);
        assertEquals(1, ringVolume());
        // Another SSID no longer matches Wifi's network, so the Bluetooth check below starts
        // without that match.
        shadowOf(info).setSSID("Other");
        shadowOf(wifiManager).setConnectionInfo(info);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals(car, changedTo);
        // Disconnecting the only matching device leaves no active profile, reported to the
        // listener as null.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertNull(changedTo);
    }

    @Test
    public void secureProfileStaysUntilItsNotificationIsTapped() throws Exception {
        Profile secure = chargingProfile("Meeting", 2);
        secure.setSecure(true);
        store(secure);
        connect();

        // Plugging in, then out: the secure profile is expected to stay, so ring remains 2 and a
        // notification named after it is shown.
        setPower(BatteryManager.BATTERY_PLUGGED_AC);
        setPower(0);
        assertEquals(2, ringVolume());
        Notification notification = shownNotification();
        assertEquals("Meeting stays active", notification.extras.getString(Notification.EXTRA_TITLE));

        // The intent saved in the notification's tap PendingIntent is passed to onStartCommand by
        // hand, ending the profile: ring 5 returns and notification 1001 is removed.
        service.onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ringVolume());
        assertNull(shownNotification());
    }

    @Test
    public void serviceIsSwitchedOffAndOnAndTheStatePersists() throws Exception {
        store(chargingProfile("Desk", 3));
        connect();

        // disable() stores the off state and reports false to the listener; while off, charging
        // applies nothing, so ring stays 5.
        binder.disable();
        assertFalse(new AppPreferences(app).getBoolean("pref_service_enabled", true));
        assertEquals(Boolean.FALSE, stateChangedTo);
        setPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(5, ringVolume());

        // Tapping the disabled notification switches it on again
        service.onStartCommand(shadowOf(shownNotification().contentIntent).getSavedIntent(), 0, 1);
        // Switching on applies Desk at once because the charger is still plugged, giving ring 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binder.isEnabled());
        assertEquals(3, ringVolume());
        assertNull(shownNotification());
    }

    @Test
    public void clientsUpdateAndRemoveProfilesThroughTheBinder() throws Exception {
        Profile desk = store(chargingProfile("Desk", 3));
        connect();

        // The caller's copy is changed and sent back; its new ring volume of 1 is what applies
        // when Desk is next met.
        desk.setRingVolume(1);
        binder.updateProfile(desk);
        setPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, ringVolume());
        assertEquals(desk, binder.getCurrentProfile());

        // Removing the active profile ends it once the looper runs: ring back to 5 and no current
        // profile.
        binder.removeProfile(desk);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ringVolume());
        assertNull(binder.getCurrentProfile());
    }

    @Test
    public void headphonesPauseTheServiceWithoutSwitchingItOff() throws Exception {
        // Headphone pausing is switched on and wired headphones are present before the service
        // connects.
        new AppPreferences(app).put("pref_disable_headphone", true);
        AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
        shadowOf(audio).addOutputDevice(headphones, false);
        store(chargingProfile("Desk", 3));
        connect();
        // The stored switch stays on, yet charging activates nothing while the headphones are
        // present.
        assertTrue(new AppPreferences(app).getBoolean("pref_service_enabled", true));
        setPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(binder.getCurrentProfile());

        shadowOf(audio).removeOutputDevice(headphones, false);
        // After the headphones are removed, the same charger broadcast applies Desk with ring 3.
        setPower(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(3, ringVolume());

        // The listener is unbound before the service ends
        service.onListenerDisconnected();
        service.onDestroy();
    }

    @Test
    public void callFromAContactOfTheActiveProfileRings() throws Exception {
        ProviderInfo info = new ProviderInfo();
        // Registers the provider under the contacts authority, so any contact query the service
        // makes gets the single row.
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneLookupProvider.class).create(info);
        // Quiet rings at 0 but lists the contact with key anna-key.
        Profile quiet = chargingProfile("Quiet", 0);
        quiet.setContacts(new ArrayList<>(Collections.singletonList(new Contact("anna-key", "Anna", null))));
        store(quiet);
        connect();
        setPower(BatteryManager.BATTERY_PLUGGED_AC);

        // The provider answers every query with that contact, so a ringing call from any number
        // counts as the profile's contact and the default ringtone player starts.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+4930123"));
        ShadowMediaPlayer ring = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());

        // The call going idle ends the ringing; END is the state a released player reaches.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
    }

    /**
     * A notification with the default notification sound posted by the given package, its post
     * time one second after now.
     */
    private StatusBarNotification posted(String packageName) {
        Notification notification = new Notification();
        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                UserHandle.getUserHandleForUid(0), null, System.currentTimeMillis() + 1000);
    }

    @Test
    public void appNotificationsSoundAndADelayedSoundPlaysWhenTheProfileEnds() throws Exception {
        // Delayed notifications are switched on, so a sound held back while the profile is active
        // is expected to play when it ends.
        new AppPreferences(app).put("pref_delayed_notification", true);
        Profile quiet = chargingProfile("Quiet", 0);
        quiet.setApplications(new ArrayList<>(Collections.singletonList(new ApplicationItem("com.chat", "Chat"))));
        store(quiet);
        connect();
        setPower(BatteryManager.BATTERY_PLUGGED_AC);

        // com.mail is not in Quiet's application list, so no player is created; com.chat is, so
        // its sound plays at once.
        service.onNotificationPosted(posted("com.mail"));
        assertTrue(players.isEmpty());
        service.onNotificationPosted(posted("com.chat"));
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), players.get(0).getDataSource());

        // Unplugging ends Quiet and a second player starts, the held-back sound.
        setPower(0);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void timeRangeAlarmsReevaluateAndFollowTheAlarmClock() throws Exception {
        // With the clock at 08:00 the 09:00 start is one hour away.
        TestClock.setLocalTime(8, 0);
        Profile morning = new Profile("Morning");
        morning.setTimeEnabled(true);
        morning.setStartTime(9, 0);
        morning.setEndTime(11, 0);
        morning.setEndsWithAlarm(true);
        morning.setRingVolume(2);
        store(morning);
        connect();
        TimeRangeScheduler.scheduleProfile(app, morning);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two alarms are scheduled; the soonest is the start, about 60 minutes ahead, checked
        // within one minute.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm start = alarms.getNextScheduledAlarm();
        assertEquals(60, (start.getTriggerAtMs() - System.currentTimeMillis()) / 60000, 1);

        // Firing the start alarm at 09:00 makes Morning active with ring 2.
        TestClock.setLocalTime(9, 0);
        start.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(morning, changedTo);
        assertEquals(2, ringVolume());
        // The next start is tomorrow
        long nextStart = Collections.max(alarms.getScheduledAlarms(),
                (a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs())).getTriggerAtMs();
        // The latest scheduled trigger is 24 hours ahead, the next day's start.
        assertEquals(24 * 60, (nextStart - System.currentTimeMillis()) / 60000, 1);

        // A new alarm clock at 10:30 becomes the end
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 90 minutes from 09:00 is 10:30, before Morning's 11:00 end.
        long alarmClock = System.currentTimeMillis() + 90 * 60000;
        manager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmClock, null),
                PendingIntent.getBroadcast(app, 99, new Intent("clock"), PendingIntent.FLAG_IMMUTABLE));
        // After the change broadcast the soonest scheduled alarm is expected at the alarm clock's
        // time, 90 minutes ahead.
        send(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
        assertEquals(90, (end.getTriggerAtMs() - System.currentTimeMillis()) / 60000, 1);
    }
}
