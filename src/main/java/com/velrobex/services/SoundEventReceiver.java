/*
 * Turns system broadcasts and the app's own actions into changes of a ContextRule device status
 * covering the Wi-Fi network, Bluetooth devices, power source and geofences. Each handler updates
 * that status and then calls onDeviceStatusChanged on the listener. Phone-state broadcasts go to
 * onIncomingCall or onCallEnded instead, and next-alarm broadcasts go to onNextAlarmChanged. When
 * no listener is set, the status is still updated but nobody is told.
 */
package com.velrobex.services;

import android.app.AlarmManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velrobex.helpers.SoundEventListener;
import com.velrobex.model.ContextRule;
import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.profile.model.Network;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;

public class SoundEventReceiver extends BroadcastReceiver {
    private SoundEventListener eventListener;
    /**
     * When the constructor leaves this null, onReceive fetches it from the receiving context.
     */
    private ContextRule deviceStatus;

    public SoundEventReceiver() {
        this(null);
    }

    /**
     * The bounded type lets one object be both the context for ContextRule and the listener, as
     * NotificationService is.
     */
    public <T extends Context & SoundEventListener> SoundEventReceiver(T listener) {
        deviceStatus = ContextRule.getInstance(listener);
        eventListener = listener;
    }

    private void notifyListener() {
        if(eventListener != null)
            eventListener.onDeviceStatusChanged(deviceStatus);
    }

    private void handleWifiChange(Context context) {
        WifiManager manager = (WifiManager)context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = manager.getConnectionInfo();

        Network network = null;

        // A null connection info sets the Wi-Fi network to null.
        if(connectionInfo != null) {
            int id = connectionInfo.getNetworkId();
            String name = connectionInfo.getSSID();

            // Named SSIDs come wrapped in double quotes, and this strips them, so "\"Home\""
            // becomes Home. The length check stops a lone quote character from being cut.
            if(name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
                // Fix quoted ssid
                name = name.substring(1, name.length()-1);

            network = new Network(id, name);
        }

        deviceStatus.setWifiNetwork(network);

        if(eventListener != null)
            eventListener.onDeviceStatusChanged(deviceStatus);
    }

    private void handleTimeRangeChange(Context context, Intent intent) {
        TimeRangeScheduler.scheduleTimeRange(context, intent);

        if(eventListener != null)
            eventListener.onDeviceStatusChanged(deviceStatus);
    }

    private void handleBluetoothChange(Intent intent) {
        BluetoothDevice btDevice =
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothDeviceItem device = new BluetoothDeviceItem(btDevice.getName(),
                btDevice.getAddress());

        // Update map
        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            deviceStatus.addBluetoothDevice(device);
        } else {
            deviceStatus.removeBluetoothDevice(device);
        }

        if(eventListener != null)
            eventListener.onDeviceStatusChanged(deviceStatus);
    }

    private void handleNextAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getNextAlarmClock returns null when no alarm is set, and the listener is then not
        // called.
        AlarmManager.AlarmClockInfo info = manager.getNextAlarmClock();

        if(info != null) {
            long time = info.getTriggerTime();

            if(eventListener != null)
                eventListener.onNextAlarmChanged(time);
        }
    }

    private void handleLocationChange(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        // An event with an error leaves the geofences unchanged, but the listener is still
        // notified. Only enter and exit transitions change the status.
        if(!event.hasError()) {
            int transitionType = event.getGeofenceTransition();
            ArrayList<Geofence> triggeringGeofences = new ArrayList<>(event.getTriggeringGeofences());

            if(transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // Add
                deviceStatus.addGeofences(triggeringGeofences);
            } else if(transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // Remove
                deviceStatus.removeGeofences(triggeringGeofences);
            }
        }

        if(eventListener != null)
            eventListener.onDeviceStatusChanged(deviceStatus);
    }

    private void handlePowerChange(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the sticky battery broadcast without subscribing. AC
        // sets pluggedIn and USB sets usbConnected; any other value, including the -1 default,
        // clears both.
        Intent batteryStatus = context.registerReceiver(null, intentFilter);

        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        deviceStatus.setPluggedIn(plugged == BatteryManager.BATTERY_PLUGGED_AC);
        deviceStatus.setUsbConnected(plugged == BatteryManager.BATTERY_PLUGGED_USB);

        if(eventListener != null)
            eventListener.onDeviceStatusChanged(deviceStatus);
    }

    private void handlePhoneState(Intent intent) {
        // Send ring event and reset on end
        if(eventListener != null) {
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Only the ringing state passes the number on; every other state, such as off-hook or
            // idle, is reported as a call end.
            if(TelephonyManager.EXTRA_STATE_RINGING.equals(state))
                eventListener.onIncomingCall(incomingNumber);
            else
                eventListener.onCallEnded();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Covers the path where the constructor did not supply a status.
        if(deviceStatus == null) {
            deviceStatus = ContextRule.getInstance(context);
        }

        // Handle intent by action
        switch (intent.getAction()) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                // Only the connected and disconnected states update the network; intermediate
                // states such as connecting are ignored.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();

                // Wait to connect/disconnect
                if((state == NetworkInfo.State.CONNECTED)
                        || (state == NetworkInfo.State.DISCONNECTED)) {
                    handleWifiChange(context);
                }

                break;
            // Unplugged headphones change what isServiceEnabled reports, so the current status is
            // sent again for matching.
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                notifyListener();
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
            case Intent.ACTION_POWER_CONNECTED:
                handlePowerChange(context);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                handleBluetoothChange(intent);
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                handlePhoneState(intent);
                break;
            // Sends the unchanged status again, so the listener re-runs its matching.
            case "action_manuel_update":
                if(eventListener != null)
                    eventListener.onDeviceStatusChanged(deviceStatus);
                break;
            case "action_location_change":
                Log.d("soundprofiles", "ACTION_LOCATION_CHANGE");
                handleLocationChange(intent);
                break;
            case AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED:
                handleNextAlarm(context);
                break;
            // The scheduler is called with the intent before the listener is notified.
            case "action_timerange_change":
                handleTimeRangeChange(context, intent);
                break;
        }
    }
}
