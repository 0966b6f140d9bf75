/*
 * Applies sound profiles from inside a notification listener service. The SoundEventReceiver it
 * registers turns broadcasts into SoundEventListener calls. On a status change,
 * onDeviceStatusChanged picks the first enabled profile that matches and applies its stream
 * volumes and ring mode, or restores the stored defaults when none matches. While a profile is
 * active, the service replays notification sounds for the apps the profile lists and rings for the
 * contacts it lists through the ringtone player. Bound clients use ServiceBinder to enable or
 * disable the service and to add, update or remove profiles, and they hear back through a remote
 * callback list. onCreate must run before the other members, because it creates the profile set,
 * callback list, helpers and notification set they all use.
 */
package com.velrobex.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.velrobex.helpers.NotificationHelper;
import com.velrobex.helpers.SoundEventListener;
import com.velrobex.helpers.UpdatableTreeSet;
import com.velrobex.model.ContextRule;
import com.velrobex.model.NotificationInfo;
import com.velrobex.model.Profile;
import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.profile.model.Contact;
import com.velrobex.modelview.ProfileStore;

import net.grandcentrix.tray.AppPreferences;

import java.util.Calendar;
import java.util.TreeSet;

public class NotificationService extends NotificationListenerService implements SoundEventListener {
    /**
     * Returned by onBind only for binds that are not the system's notification listener bind.
     */
    private final IBinder binder = new ServiceBinder();

    private SoundEventReceiver soundEventReceiver;

    /**
     * The last status passed to onDeviceStatusChanged while the service was enabled; it is null
     * until the first such call.
     */
    private ContextRule deviceStatus;
    private Profile activeProfile;
    /**
     * Wall-clock time of the last activateProfile call, or -1 while no profile is active.
     * restoreDefaults compares notification post times against it.
     */
    private long lastActivationTime;

    private UpdatableTreeSet<Profile> profiles;
    private RemoteCallbackList<ServiceChangedListener> callbacks;
    private RingtonePlayer soundHandler;
    /**
     * A cached copy of the stored flag; isServiceEnabled rereads the preference and overwrites it
     * on every call.
     */
    private boolean serviceEnabled;
    private NotificationHelper notificationHelper;

    /**
     * Kept in NotificationInfo order. restoreDefaults reads its last element for a post time and
     * then empties it.
     */
    private TreeSet<NotificationInfo> recentNotifications;

    /**
     * Undoes an active profile. A stored volume of -1 means no default was saved, so that stream
     * is left as it is. The ring mode is applied, the active profile is cleared, and a delayed
     * notification sound may play.
     */
    private void restoreDefaults() {
        AppPreferences prefs = new AppPreferences(this);
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        int defaultRingMode = prefs.getInt("pref_default_ringmode", -1);
        int defaultRingVolume = prefs.getInt("pref_default_ring_volume", -1);
        int defaultMediaVolume = prefs.getInt("pref_default_media_volume", -1);
        int defaultAlarmVolume = prefs.getInt("pref_default_alarm_volume", -1);

        // If value was set initial

        if(defaultRingVolume != -1) {
            audio.setStreamVolume(AudioManager.STREAM_RING, defaultRingVolume, 0);
        }

        if(defaultAlarmVolume != -1) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, defaultAlarmVolume, 0);
        }

        if(defaultMediaVolume != -1) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, defaultMediaVolume, 0);
        }

        // The old activation time is kept before the reset because the delayed sound check below
        // compares against it.
        long previousActivationTime = lastActivationTime;
        lastActivationTime = -1;
        activeProfile = null;

        // From Lollipop onward the ring mode goes through the listener's interruption filter;
        // older versions set the ringer mode on AudioManager directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestInterruptionFilter(defaultRingMode);
        } else {
            audio.setRingerMode(defaultRingMode);
        }

        // Play a sound for notifications posted while the profile was active

        if(!recentNotifications.isEmpty()) {
            NotificationInfo newestNotification = recentNotifications.last();

            // Clearing here means the next restore only considers notifications posted after this
            // point.
            recentNotifications.clear();

            long lastPostTime = (newestNotification != null) ? newestNotification.getPostTime():-1;

            // Plays the default notification sound once, when delayed notifications are turned on
            // and the recorded post came after the activation. For example, activation at 1000 ms
            // and a post at 1500 ms plays the sound, while a post at 900 ms does not.
            if(prefs.getBoolean("pref_delayed_notification", false)
                    && (previousActivationTime != -1) && (lastPostTime > previousActivationTime)) {
                MediaPlayer notificationSound = MediaPlayer.create(this,
                        Settings.System.DEFAULT_NOTIFICATION_URI);
                // The player releases itself once playback completes.
                notificationSound.setOnCompletionListener(MediaPlayer::release);
                notificationSound.start();
            }
        }
    }

    /**
     * On API 23 and later, any output of type wired headset, wired headphones, Bluetooth A2DP or
     * Bluetooth SCO counts as headphones. Older versions check only the wired headset and A2DP
     * flags.
     */
    @SuppressLint("NewApi")
    private boolean isHeadphoneConnected() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Output device list available on API >= 23

            boolean isConnected = false;
            AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(AudioDeviceInfo output:outputDevices) {
                // Other device types leave the flag unchanged, so one matching output is enough to
                // return true.
                switch (output.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        isConnected = true;
                        break;
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                        isConnected = true;
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                        isConnected = true;
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        isConnected = true;
                        break;
                }
            }

            return isConnected;
        } else {
            @SuppressWarnings("deprecation")
            boolean jackConnected = audioManager.isWiredHeadsetOn();
            boolean btConnected = audioManager.isBluetoothA2dpOn();

            return jackConnected || btConnected;
        }
    }

    /**
     * Stops the ringtone that onIncomingCall may have started for a listed contact.
     */
    @Override
    public void onCallEnded() {
        Log.d("soundprofiles", "Phone call ended");

        // Stop mute ring

        if(soundHandler != null)
            soundHandler.stop();
    }

    /**
     * Sets the end time of each profile that ends with the alarm to the alarm's hour and minute.
     * For example, an alarm at 06:45 sets end time 6:45. Each such profile is cancelled and then
     * rescheduled, so the old end time is replaced rather than added to.
     */
    @Override
    public void onNextAlarmChanged(long timeMillis) {
        // Update profiles which ends with alarm

        // Use current day, update hour, minute

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);

        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);

        for(Profile profile:profiles) {
            if(profile.isEndsWithAlarm()) {
                profile.setEndTime(hour, minute);
                TimeRangeScheduler.cancelProfile(this, profile);
                TimeRangeScheduler.scheduleProfile(this, profile);
            }
        }
    }

    /**
     * Does nothing while the service is disabled, including while the headphone option disables
     * it. A match equal to the active profile only clears the notification, and an active secure
     * profile blocks a switch to a different one. With no match, an active secure profile stays
     * and a notification asks the user to end it; otherwise the defaults are restored. Clients are
     * told only after an activation or a restore, and they receive null in the restore case.
     */
    @Override
    public void onDeviceStatusChanged(ContextRule status) {
        Log.d("soundprofiles", "onDeviceStatusChanged");

        if(isServiceEnabled()) {
            // Stored before matching, so getDeviceStatus reflects the newest event even when the
            // active profile is kept.
            deviceStatus = status;
            Profile foundProfile = findMatchingProfile(status);

            if(foundProfile != null) {
                Log.d("soundprofiles", "Try to activate " + foundProfile.getName());

                // Is previous profile still active

                if(activeProfile != null) {
                    // Dont update profile if secure or active
                    if(activeProfile.equals(foundProfile)) {
                        Log.d("soundprofiles", "New profile equals active profile");

                        // Remove possible secure notification
                        notificationHelper.cancelNotification();
                        return;
                    } else if(activeProfile.isSecure()) {
                        Log.d("soundprofiles", "Secure profile active");
                        return;
                    }
                }

                // Activate profile

                Log.d("soundprofiles", "Activate Profile " + foundProfile.getName());
                activateProfile(foundProfile);
            } else {
                // No profile available, show notification for secure profile
                // which have been ended or restore defaults

                if((activeProfile != null) && activeProfile.isSecure()) {
                    Log.d("soundprofiles", "Secure profile deactivated");

                    // Show notification and wait for disabling

                    notificationHelper.showSecureProfileNotification(activeProfile);
                    return;
                } else {
                    Log.d("soundprofiles", "No profile can be activated");
                    // Dont activate any profile - restore

                    restoreDefaults();
                }
            }

            // Notify clients
            int bulkSize = callbacks.beginBroadcast();
            // beginBroadcast must be paired with finishBroadcast. A RemoteException from one
            // client is printed and the loop moves on to the rest.
            for(int i = 0; i < bulkSize; i++) {
                try {
                    callbacks.getBroadcastItem(i).onProfileChanged(foundProfile);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Applies each volume that is not -1, then the ring mode, by the same API split as
     * restoreDefaults. It then records the activation time and the active profile, which later
     * matching and restores rely on.
     */
    void activateProfile(Profile profile) {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Change volume

        if(profile.getRingVolume() != -1) {
            audio.setStreamVolume(AudioManager.STREAM_RING, profile.getRingVolume(), 0);
        }

        if(profile.getAlarmVolume() != -1) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, profile.getAlarmVolume(), 0);
        }

        if(profile.getMediaVolume() != -1) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, profile.getMediaVolume(), 0);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestInterruptionFilter(profile.getRingMode());
        } else {
            audio.setRingerMode(profile.getRingMode());
        }

        lastActivationTime = System.currentTimeMillis();

        // Update internal state
        activeProfile = profile;
    }

    /**
     * Acts only with an active profile and a non-empty number. It looks the number up in contacts
     * and stops at the first row whose Contact is in the profile's list. The default ringtone
     * plays when the contact is listed or when the service counts as disabled; nothing plays if
     * the query returns null.
     */
    @Override
    public void onIncomingCall(String phoneNumber) {
        Log.d("soundprofiles", "Phone call: " + phoneNumber);

        if((activeProfile != null) && (!TextUtils.isEmpty(phoneNumber))) {
            boolean isVisible = false;

            // The number is encoded before it is appended, so characters such as + or # stay
            // inside the filter path segment.
            Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String phoneLookupProjection[] = new String[] {
                    PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI
            };
            ContentResolver contentResolver = getContentResolver();

            //noinspection MissingPermission
            Cursor cursor = contentResolver.query(phoneUri, phoneLookupProjection, null, null, null);

            if(cursor != null) {
                while(!isVisible && cursor.moveToNext()) {
                    String lookupKey = cursor.getString(cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY));
                    String displayName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    String thumbnailUri = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_THUMBNAIL_URI));
                    Contact contact = new Contact(lookupKey, displayName, thumbnailUri);

                    // Membership uses Contact equality against the active profile's contact list.
                    isVisible = activeProfile.getContacts().contains(contact);
                }
                cursor.close();

                // Dont handle if service is active and contact is not in the profile

                if(isServiceEnabled() && !isVisible)
                    return;

                // Play default ring
                soundHandler.playDefaultRingtone();
            }
        }
    }

    public ContextRule getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Returns the first enabled profile, in the set's iteration order, that the status matches, or
     * null. When several profiles match, that order decides which one wins.
     */
    public Profile findMatchingProfile(ContextRule status) {
        // Iterate and check profile
        for(Profile profile:profiles) {
            if(profile.isEnabled() && status.matchesProfile(profile)) {
                return profile;
            }
        }

        return null;
    }

    public Profile getActiveProfile() {
        return activeProfile;
    }

    /**
     * Stores the enabled flag, removes the shown notification and tells every registered client
     * the state is now true.
     */
    public void enableService() {
        serviceEnabled = true;

        // Store state to shared preferences

        new AppPreferences(this).put("pref_service_enabled", true);

        notificationHelper.cancelNotification();

        // Use callbacks
        int bulkSize = callbacks.beginBroadcast();
        for(int i = 0; i < bulkSize; i++) {
            try {
                callbacks.getBroadcastItem(i).onStateChanged(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Stores the disabled flag, shows the disabled notice unless it is turned off (default on),
     * and tells clients the state is false. It neither restores defaults nor clears the active
     * profile.
     */
    public void disableService() {
        serviceEnabled = false;

        // Store state to shared preferences

        AppPreferences preferences = new AppPreferences(this);
        preferences.put("pref_service_enabled", false);

        boolean showNotification = preferences.getBoolean("pref_disabled_notification", true);

        // Show disabled notification
        if(showNotification) {
            notificationHelper.showDisableNotification();
        }

        // Use callbacks
        int bulkSize = callbacks.beginBroadcast();
        for(int i = 0; i < bulkSize; i++) {
            try {
                callbacks.getBroadcastItem(i).onStateChanged(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Rereads the stored flag on each call. The service also counts as disabled when the headphone
     * option is on and headphones are connected; for example, enabled with the option on and an
     * A2DP device connected returns false.
     */
    public boolean isServiceEnabled() {
        AppPreferences prefs = new AppPreferences(this);
        serviceEnabled = prefs.getBoolean("pref_service_enabled", true);
        boolean disableHeadphoneOption = prefs.getBoolean("pref_disable_headphone", false);

        return serviceEnabled && !(disableHeadphoneOption && isHeadphoneConnected());
    }

    /**
     * The system binds with SERVICE_INTERFACE to drive the listener, so that bind must get the
     * superclass binder; every other bind gets ServiceBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("soundprofiles", "NotificationService bound!");

        // Do not return binder for listening service
        return !SERVICE_INTERFACE.equals(intent.getAction()) ? binder:super.onBind(intent);
    }

    /**
     * Profiles are loaded only once here. Later additions, updates and removals arrive through
     * ServiceBinder.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        callbacks = new RemoteCallbackList<>();
        ProfileStore store = new ProfileStore(this);
        profiles = store.loadProfiles();

        soundHandler = new RingtonePlayer(this);

        // Read state

        AppPreferences preferences = new AppPreferences(this);
        serviceEnabled = preferences.getBoolean("pref_service_enabled", true);

        // Store notifications
        recentNotifications = new TreeSet<>();
        // -1 marks that no profile has been activated yet.
        lastActivationTime = -1;
    }

    /**
     * onListenerDisconnected may already have unregistered the receiver; it then nulls the field,
     * so this unregister is skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(soundEventReceiver != null)
            unregisterReceiver(soundEventReceiver);
    }

    /**
     * Calls disableService again when the stored flag is off, so the notice and client callbacks
     * match the stored state. It then registers the receiver for Wi-Fi, audio, phone, power,
     * Bluetooth, alarm and the app's own actions for as long as the listener stays connected.
     */
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        Log.d("soundprofiles", "onListenerConnected");

        // Also handle state here
        if(!serviceEnabled) {
            disableService();
        }

        // Add sound event listener
        soundEventReceiver = new SoundEventReceiver(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction("action_location_change");
        filter.addAction("action_timerange_change");
        filter.addAction("action_manuel_update");

        registerReceiver(soundEventReceiver, filter);
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();

        if(soundEventReceiver != null)
            unregisterReceiver(soundEventReceiver);
        soundEventReceiver = null;
    }

    /**
     * Removing before adding replaces an equal entry with the newer info, because TreeSet.add
     * ignores an element already present. The notification's own sound is replayed when the active
     * profile lists its package or when the service counts as disabled; with no active profile,
     * nothing plays.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationInfo info = new NotificationInfo(sbn);

        recentNotifications.remove(info);
        recentNotifications.add(info);

        if(activeProfile != null) {
            // Check if profile contain that package

            boolean containsPackage = false;
            for(ApplicationItem application:activeProfile.getApplications()) {
                if(application.getPackageName().equals(sbn.getPackageName())) {
                    containsPackage = true;
                    break;
                }
            }

            // Play if package is in list
            if(!isServiceEnabled() || containsPackage) {
                Notification notification = sbn.getNotification();
                Uri alert = notification.sound;

                // Play
                soundHandler.playUri(alert);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);

        // A fresh NotificationInfo built from the removed notification serves as the key, so
        // removal relies on its equality with the stored entry.
        recentNotifications.remove(new NotificationInfo(sbn));
    }

    /**
     * A null intent goes straight to the superclass. Deactivating a secure profile clears it and
     * rebroadcasts, so matching runs again without the block. The state-change action flips the
     * service, asks the tile to refresh on API 24 and later, and rebroadcasts; other actions are
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null)
            return super.onStartCommand(intent, flags, startId);

        switch (intent.getAction()) {
            case "action_deactivate_secure_profile":

                // Reset and handle again
                activeProfile = null;
                notificationHelper.cancelNotification();
                sendBroadcast(new Intent("action_manuel_update"));
                break;
            case "action_change_volumeservice_state":

                // Start or stop service
                boolean enableService = intent.getBooleanExtra("extra_state_volumeservice", true);

                if(enableService) {
                    enableService();
                } else {
                    disableService();
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    VolumeSettingsTile.requestListeningState(this,
                            new ComponentName(this, VolumeSettingsTile.class));
                }
                sendBroadcast(new Intent("action_manuel_update"));

                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each profile change broadcasts a manual update, so onDeviceStatusChanged matches again
     * against the changed set. Null profiles and null listeners are ignored.
     */
    public class ServiceBinder extends SoundService.Stub {
        @Override
        public void enable() throws RemoteException {
            enableService();
        }

        @Override
        public void addProfile(Profile profile) throws RemoteException {
            if(profile != null) {
                // When the added profile equals the active one, the active reference moves to the
                // new object so later reads see its fields.
                profiles.add(profile);

                // Check selected profile
                if(profile.equals(activeProfile))
                    activeProfile = profile;

                sendBroadcast(new Intent("action_manuel_update"));
            }
        }

        @Override
        public void registerListener(ServiceChangedListener listener) throws RemoteException {
            if(listener != null)
                callbacks.register(listener);
        }

        @Override
        public void disable() throws RemoteException {
            disableService();
        }

        @Override
        public void unregisterListener(ServiceChangedListener listener) throws RemoteException {
            if(listener != null)
                callbacks.unregister(listener);
        }

        @Override
        public void updateProfile(Profile profile) throws RemoteException {
            if(profile != null) {
                // An updated profile equal to the active one replaces the active reference in the
                // same way as in addProfile.
                profiles.reinsert(profile);

                // Check selected profile
                if(profile.equals(activeProfile))
                    activeProfile = profile;

                sendBroadcast(new Intent("action_manuel_update"));
            }
        }

        @Override
        public boolean isEnabled() throws RemoteException {
            return isServiceEnabled();
        }

        @Override
        public void removeProfile(Profile profile) throws RemoteException {
            if(profile != null) {
                // Removing the active profile clears it without restoring defaults. The
                // rebroadcast then restores the defaults when nothing else matches and the service
                // is enabled.
                profiles.remove(profile);

                // Check selected profile
                if(profile.equals(activeProfile))
                    activeProfile = null;

                sendBroadcast(new Intent("action_manuel_update"));
            }
        }

        @Override
        public ContextRule getCurrentDeviceStatus() throws RemoteException {
            return getDeviceStatus();
        }

        @Override
        public Profile getCurrentProfile() throws RemoteException {
            return getActiveProfile();
        }
    }
}
