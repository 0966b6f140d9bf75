/*
 * Snapshot of device context that profiles are tested against: charging source, USB, Wi-Fi
 * network, connected Bluetooth devices and geofences. getInstance builds the one shared instance
 * from the first Context given; battery and Wi-Fi are read at once, while Bluetooth devices arrive
 * later through profile proxy callbacks. Later changes come in through the setters and the add and
 * remove methods. matchesProfile compares the stored state with a profile's conditions and the
 * current time of day, and the object can also travel through a Parcel.
 */
package com.velrobex.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.profile.model.Network;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ContextRule implements Parcelable {
    /**
     * Filled asynchronously by readBluetoothDevices and by addBluetoothDevice; it is null only in
     * an instance read from a Parcel whose list was written as null.
     */
    private ArrayList<BluetoothDeviceItem> bluetoothDevices;
	private ArrayList<com.google.android.gms.location.Geofence> geofences;
    private Network wifiNetwork;
    private boolean pluggedIn;
    private boolean usbConnected;
    /**
     * Shared instance; once it is set, the Context passed to later getInstance calls is ignored.
     */
    private static ContextRule instance;

	/**
	 * The lists are created before the reads so the Bluetooth callbacks, which may run after
	 * construction, have a list to add to.
	 */
	private ContextRule(Context context) {
        bluetoothDevices = new ArrayList<>();
        geofences = new ArrayList<>();
        readBluetoothDevices(context);
        readBatteryState(context);
        readWifiNetwork(context);
	}

    private void readBatteryState(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the sticky battery intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // A missing extra gives -1, so both flags end up false; a wireless or any other plug type
        // also leaves both false.
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        setPluggedIn(chargePlug == BatteryManager.BATTERY_PLUGGED_AC);
        setUsbConnected(chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
    }

    public static ContextRule getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new ContextRule(context);
            return instance;
        }
    }

    public void addBluetoothDevice(BluetoothDeviceItem device) {
        bluetoothDevices.add(device);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a flag byte of 0x01 before each
     * list means a list follows, and any other value restores null.
     */
    protected ContextRule(Parcel in) {
        pluggedIn = in.readByte() != 0x00;
        usbConnected = in.readByte() != 0x00;
        wifiNetwork = (Network) in.readValue(Network.class.getClassLoader());
        if (in.readByte() == 0x01) {
            geofences = new ArrayList<com.google.android.gms.location.Geofence>();
            in.readList(geofences, com.google.android.gms.location.Geofence.class.getClassLoader());
        } else {
            geofences = null;
        }
        if (in.readByte() == 0x01) {
            bluetoothDevices = new ArrayList<BluetoothDeviceItem>();
            in.readList(bluetoothDevices, BluetoothDeviceItem.class.getClassLoader());
        } else {
            bluetoothDevices = null;
        }
    }

    public void setWifiNetwork(Network network) {
        this.wifiNetwork = network;
    }

    /**
     * Appends without checking for duplicates, so adding the same geofence twice stores it twice;
     * removeGeofences removes every copy.
     */
    public void addGeofences(ArrayList<com.google.android.gms.location.Geofence> geofences) {
        this.geofences.addAll(geofences);
    }

    public void setPluggedIn(boolean pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    /**
    * A disabled profile never matches. Otherwise a single trigger profile needs any
    * of its conditions to match, any other profile all of its set conditions.
    * @param profile profile to check
    * @return true if the profile matches the current state
    */
    public boolean matchesProfile(Profile profile) {
        if (!profile.isEnabled()) {
            return false;
        }
        if (profile.isSingleTrigger()) {
            return matchesSingleTrigger(profile);
        } else {
            return matchesAllConditions(profile);
        }
    }

    public void removeBluetoothDevice(BluetoothDeviceItem device) {
        // ArrayList.remove drops only the first equal entry.
        bluetoothDevices.remove(device);
    }

    public void removeGeofences(ArrayList<com.google.android.gms.location.Geofence> geofences) {
        this.geofences.removeAll(geofences);
    }

    public void setUsbConnected(boolean usbConnected) {
        this.usbConnected = usbConnected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 0x01 for true.
        dest.writeByte((byte) (pluggedIn ? 0x01 : 0x00));
        dest.writeByte((byte) (usbConnected ? 0x01 : 0x00));
        dest.writeValue(wifiNetwork);
        // A flag byte comes before each list so the reader can tell a null list from an empty one.
        if (geofences == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(geofences);
        }
        if (bluetoothDevices == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(bluetoothDevices);
        }
    }

    public static final Creator<ContextRule> CREATOR = new Creator<ContextRule>() {
        @Override
        public ContextRule createFromParcel(Parcel in) {
            return new ContextRule(in);
        }

        @Override
        public ContextRule[] newArray(int size) {
            return new ContextRule[size];
        }
    };

    /**
     * Returns true at the first matching condition, checked in this order: charger, USB, Wi-Fi,
     * geofence, Bluetooth device, then time window; conditions the profile does not set simply
     * fail to match.
     */
    private boolean matchesSingleTrigger(Profile profile) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        // Minutes since midnight, for example 14:35 gives 14 * 60 + 35 = 875; the profile's start
        // and end times are compared on this scale.
        int minutesOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (pluggedIn && profile.isSocketCharging()) return true;
        if (usbConnected && profile.isUsbCharging()) return true;
        // When no Wi-Fi info was read, wifiNetwork is null, so this asks whether the profile's
        // list holds null.
        if (profile.getNetworks().contains(wifiNetwork)) return true;
        for (LocationTrigger location : profile.getLocations()) {
            if (geofences.contains(location)) {
                return true;
            }
        }
        for (BluetoothDeviceItem bluetoothDevice : profile.getBluetoothDevices()) {
            if (bluetoothDevices.contains(bluetoothDevice)) {
                return true;
            }
        }
        if (profile.isTimeEnabled()) {
            // An end before the start means the window wraps midnight: start 1320 (22:00) and end
            // 360 (06:00) match 23:30 (1410) and 05:00 (300). The end minute itself is excluded,
            // and an equal start and end never match.
            if (profile.getEndTime() < profile.getStartTime()) {
                if (profile.getStartTime() <= minutesOfDay || minutesOfDay < profile.getEndTime()) {
                    return true;
                }
            } else {
                if (profile.getStartTime() <= minutesOfDay && minutesOfDay < profile.getEndTime()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false at the first set condition that fails; unset conditions (false flags, empty
     * lists, time disabled) are skipped, so a profile with none of them set matches.
     */
    private boolean matchesAllConditions(Profile profile) {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        int minutesOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (profile.isSocketCharging() &&  !pluggedIn) return false;
        if (profile.isUsbCharging() && !usbConnected) return false;
        // A profile that lists several networks, locations or Bluetooth devices needs only one
        // entry of each list to match.
        if (profile.getNetworks().size() > 0 && !profile.getNetworks().contains(wifiNetwork)) return false;
        if (profile.getLocations().size() > 0) {
            boolean inGeofence = false;
            for (LocationTrigger location : profile.getLocations()) {
                inGeofence = geofences.contains(location);
                if (inGeofence) {
                    break;
                }
            }
            if (!inGeofence) {
                return false;
            }
        }
        if (profile.getBluetoothDevices().size() > 0) {
            boolean connectedToBluetooth = false;
            for (BluetoothDeviceItem bluetoothDevice: profile.getBluetoothDevices()) {
                 connectedToBluetooth = bluetoothDevices.contains(bluetoothDevice);
                if (connectedToBluetooth) {
                    break;
                }
            }
            if (!connectedToBluetooth) {
                return false;
            }
        }
        if (profile.isTimeEnabled()) {
            // Same midnight-wrapping window as in matchesSingleTrigger; with time enabled the
            // window decides the result, since every other check has already passed.
            if (profile.getEndTime() < profile.getStartTime()) {
                if (profile.getStartTime() <= minutesOfDay || minutesOfDay < profile.getEndTime()) {
                    return true;
                }
            } else {
                if (profile.getStartTime() <= minutesOfDay && minutesOfDay < profile.getEndTime()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which leaves the list empty.
     */
    private void readBluetoothDevices(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Headsets and car kits connect through the headset and A2DP profiles, whose proxies
            // list their connected devices once bound.
            BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                    for (BluetoothDevice connectedDevice : connectedDevices) {
                        BluetoothDeviceItem device = new BluetoothDeviceItem(connectedDevice.getName(), connectedDevice.getAddress());
                        // A headset often connects through both profiles but is listed once.
                        if (!bluetoothDevices.contains(device)) {
                            addBluetoothDevice(device);
                        }
                    }
                    // Each proxy is closed after one read, so devices that connect later reach the
                    // list only through addBluetoothDevice.
                    bluetoothAdapter.closeProfileProxy(profile, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            };
            bluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
            bluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
        }
    }

    private void readWifiNetwork(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Network network = null;
        if (wifiInfo != null) {
            // getNetworkId returns -1 when no configured network matches the connection; the
            // Network is still built with that id.
            int id = wifiInfo.getNetworkId();
            String ssid = wifiInfo.getSSID();
            // Drops the double quotes getSSID puts around a UTF-8 name. For example, "Home" in
            // quotes becomes Home; a hex name or the unknown placeholder has none and stays.
            if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
            network = new Network(id, ssid);
        }
        // Null is stored when no connection info is available.
        setWifiNetwork(network);
    }
}
