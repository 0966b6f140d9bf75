/*
 * Holds one profile's trigger conditions and its ring mode, volume and light settings. The
 * triggers are charging sources, a weekday and time window, Bluetooth devices, locations,
 * contacts, applications and networks. Gson maps the fields through their @SerializedName keys,
 * and Parcelable carries the whole object between Android components, including the transient
 * changed flag. Every setter raises changed, which callers read with isChanged and reset with
 * clearChanged to detect unsaved edits. Identity rests on the id alone, and the parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.velrobex.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.helpers.IdGenerator;
import com.velrobex.profile.model.ApplicationItem;
import com.velrobex.profile.model.BluetoothDeviceItem;
import com.velrobex.profile.model.Contact;
import com.velrobex.profile.model.LocationTrigger;
import com.velrobex.profile.model.Network;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class Profile implements Parcelable {

    /**
     * Fixed for the object's life. It is generated fresh by the name constructor or restored from
     * a parcel, and it is the sole input to equals and hashCode.
     */
    @SerializedName("id")
    private final String id;

    /**
     * Taken from nextPriority when a profile is created by name, so successive new profiles get 0,
     * 1, 2 and so on; setPriority can overwrite it.
     */
    @SerializedName("priority")
    private int priority;

    // General information

    @SerializedName("name")
    private String name;

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("secure")
    private boolean secure;

    // Triggers

    @SerializedName("singleTrigger")
    private boolean singleTrigger;

    /* Charging Trigger */

    @SerializedName("socketCharging")
    private boolean socketCharging;

    @SerializedName("carCharging")
    private boolean carCharging;

    @SerializedName("usbCharging")
    private boolean usbCharging;

    /* Time Trigger */

    @SerializedName("timeEnabled")
    private boolean timeEnabled;

    /**
     * One flag per weekday. The name constructor creates seven entries, all true, and the parcel
     * constructor expects that same length.
     */
    @SerializedName("days")
    private boolean[] days;

    @SerializedName("endsWithAlarm")
    private boolean endsWithAlarm;

    /**
     * Minutes after midnight as computed by setStartTime, so 07:30 is stored as 7 * 60 + 30 = 450.
     */
    @SerializedName("startTime")
    private int startTime;

    /**
     * Minutes after midnight as computed by setEndTime, so 22:15 is stored as 22 * 60 + 15 = 1335.
     */
    @SerializedName("endTime")
    private int endTime;

    /* Bluetooth Trigger */

    @SerializedName("bluetooth")
    private ArrayList<BluetoothDeviceItem> bluetoothDevices;

    /* Location Trigger */

    @SerializedName("locations")
    private ArrayList<LocationTrigger> locations;

    /* Contacts Trigger */

    @SerializedName("contacts")
    private ArrayList<Contact> contacts;

    /* Application Trigger */

    @SerializedName("applications")
    private ArrayList<ApplicationItem> applications;

    /* Network Trigger */

    @SerializedName("networks")
    private ArrayList<Network> networks;

    // Behaviour

    /* Ring Mode */

    @SerializedName("ringMode")
    private int ringMode;

    /* Ring Volume */

    @SerializedName("ringVolume")
    private int ringVolume;

    /* Media Volume */

    @SerializedName("mediaVolume")
    private int mediaVolume;

    /* Alarm Volume */

    @SerializedName("alarmVolume")
    private int alarmVolume;

    /* Light Behaviour */

    @SerializedName("light")
    private boolean light;

    // Transient

    private transient boolean changed = false;

    /**
     * Lets Android rebuild a Profile from a parcel through the protected constructor and allocate
     * typed arrays of profiles.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * Process-wide counter that the name constructor reads and then increments. Profiles rebuilt
     * from a parcel leave it untouched, and because it is static neither Gson nor the parcel
     * writes it.
     */
    public static transient int nextPriority = 0;

    /**
     * Builds a new profile that starts enabled, single-trigger, active on all seven days, with the
     * time trigger off, and already flagged as changed. The four audio settings all start at -1,
     * booleans not set here stay false, and each trigger list starts empty rather than null.
     */
    public Profile(String name) {
        id = IdGenerator.generate();
        priority = nextPriority++;

        // General information
        this.name = name;

        // Trigger
        enabled = true;
        changed = true;
        singleTrigger = true;
        timeEnabled = false;
        days = new boolean[]{true, true, true, true, true, true, true};

        // Behaviour
        ringMode = -1;
        ringVolume = -1;
        mediaVolume = -1;
        alarmVolume = -1;

        bluetoothDevices = new ArrayList<BluetoothDeviceItem>();
        locations = new ArrayList<LocationTrigger>();
        contacts = new ArrayList<Contact>();
        applications = new ArrayList<ApplicationItem>();
        networks = new ArrayList<Network>();
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them, starting with the changed flag.
     * Any reordering on either side shifts every later value.
     */
    protected Profile(Parcel in) {
        changed = in.readByte() != 0;

        id = in.readString();
        priority = in.readInt();

        name = in.readString();
        enabled = in.readByte() != 0;
        secure = in.readByte() != 0;

        singleTrigger = in.readByte() != 0;

        socketCharging = in.readByte() != 0;
        carCharging = in.readByte() != 0;
        usbCharging = in.readByte() != 0;

        timeEnabled = in.readByte() != 0;
        // readBooleanArray fills an existing array, so an array of the seven-entry size the name
        // constructor uses is allocated first.
        days = new boolean[7];
        in.readBooleanArray(days);

        endsWithAlarm = in.readByte() != 0;
        startTime = in.readInt();
        endTime = in.readInt();

        // A marker byte of 1 means a list follows; any other value leaves the list null. This way
        // a null list comes back null and an empty one comes back empty.
        if (in.readByte() == 1) {
            bluetoothDevices = new ArrayList<BluetoothDeviceItem>();
            in.readList(bluetoothDevices, BluetoothDeviceItem.class.getClassLoader());
        } else {
            bluetoothDevices = null;
        }

        if (in.readByte() == 1) {
            locations = new ArrayList<LocationTrigger>();
            in.readList(locations, LocationTrigger.class.getClassLoader());
        } else {
            locations = null;
        }

        if (in.readByte() == 1) {
            contacts = new ArrayList<Contact>();
            in.readList(contacts, Contact.class.getClassLoader());
        } else {
            contacts = null;
        }

        if (in.readByte() == 1) {
            applications = new ArrayList<ApplicationItem>();
            in.readList(applications, ApplicationItem.class.getClassLoader());
        } else {
            applications = null;
        }

        if (in.readByte() == 1) {
            networks = new ArrayList<Network>();
            in.readList(networks, Network.class.getClassLoader());
        } else {
            networks = null;
        }

        ringMode = in.readInt();
        ringVolume = in.readInt();
        mediaVolume = in.readInt();
        alarmVolume = in.readInt();

        light = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    /**
     * Like every setter here, flags the profile as changed before storing the value.
     */
    public void setPriority(int priority) {
        changed = true;
        this.priority = priority;
    }

    /**
     * Stores the end as minutes after midnight; hourOfDay 0 and minuteOfHour 0 give 0, and no
     * range check is made.
     */
    public void setEndTime(int hourOfDay, int minuteOfHour) {
        changed = true;
        this.endTime = hourOfDay * 60 + minuteOfHour;
    }

    public void setName(String name) {
        changed = true;
        this.name = name;
    }

    /**
     * Stores the caller's list itself, so later edits to that list, or to the one a getter
     * returns, do not raise changed.
     */
    public void setBluetoothDevices(ArrayList<BluetoothDeviceItem> bluetoothDevices) {
        changed = true;
        this.bluetoothDevices = bluetoothDevices;
    }

    public void setSingleTrigger(boolean singleTrigger) {
        changed = true;
        this.singleTrigger = singleTrigger;
    }

    /**
     * Compares ids only, so two profiles with the same id are equal even if every other setting
     * differs; this matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        return id.equals(profile.id);
    }

    /**
     * Keeps the given array itself, so writing into the array returned by getDays changes this
     * profile without raising changed.
     */
    public void setDays(boolean[] days) {
        changed = true;
        this.days = days;
    }

    public void setAlarmVolume(int alarmVolume) {
        changed = true;
        this.alarmVolume = alarmVolume;
    }

    /**
     * Stores the start as minutes after midnight; for example, 18:45 becomes 18 * 60 + 45 = 1125.
     */
    public void setStartTime(int hourOfDay, int minuteOfHour) {
        changed = true;
        this.startTime = hourOfDay * 60 + minuteOfHour;
    }

    public void setApplications(ArrayList<ApplicationItem> applications) {
        changed = true;
        this.applications = applications;
    }

    public void setCarCharging(boolean carCharging) {
        changed = true;
        this.carCharging = carCharging;
    }

    /**
     * True after creation by name or any setter call, until clearChanged runs; a parcel restores
     * whatever value was written.
     */
    public boolean isChanged() {
        return changed;
    }

    public int getPriority() {
        return priority;
    }

    public void setMediaVolume(int mediaVolume) {
        changed = true;
        this.mediaVolume = mediaVolume;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        changed = true;
        this.contacts = contacts;
    }

    public void setSocketCharging(boolean socketCharging) {
        changed = true;
        this.socketCharging = socketCharging;
    }

    public void setRingMode(int ringMode) {
        changed = true;
        this.ringMode = ringMode;
    }

    public void setLocations(ArrayList<LocationTrigger> locations) {
        changed = true;
        this.locations = locations;
    }

    public void setUsbCharging(boolean usbCharging) {
        changed = true;
        this.usbCharging = usbCharging;
    }

    public boolean isSingleTrigger() {
        return singleTrigger;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAlarmVolume() {
        return alarmVolume;
    }

    public void setRingVolume(int ringVolume) {
        changed = true;
        this.ringVolume = ringVolume;
    }

    public void setNetworks(ArrayList<Network> networks) {
        changed = true;
        this.networks = networks;
    }

    public void setEnabled(boolean enabled) {
        changed = true;
        this.enabled = enabled;
    }

    public void setTimeEnabled(boolean timeEnabled) {
        changed = true;
        this.timeEnabled = timeEnabled;
    }

    public boolean isCarCharging() {
        return carCharging;
    }

    public void setEndsWithAlarm(boolean endsWithAlarm) {
        changed = true;
        this.endsWithAlarm = endsWithAlarm;
    }

    public boolean isSocketCharging() {
        return socketCharging;
    }

    public void setLight(boolean light) {
        changed = true;
        this.light = light;
    }

    public boolean isUsbCharging() {
        return usbCharging;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSecure(boolean secure) {
        changed = true;
        this.secure = secure;
    }

    public boolean isTimeEnabled() {
        return timeEnabled;
    }

    public boolean isEndsWithAlarm() {
        return endsWithAlarm;
    }

    public boolean[] getDays() {
        return days;
    }

    public int getEndTime() {
        return endTime;
    }

    public ArrayList<BluetoothDeviceItem> getBluetoothDevices() {
        return bluetoothDevices;
    }

    public ArrayList<ApplicationItem> getApplications() {
        return applications;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public boolean isLight() {
        return light;
    }

    public ArrayList<LocationTrigger> getLocations() {
        return locations;
    }

    public int getMediaVolume() {
        return mediaVolume;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the bare name, which may be null.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public int getRingMode() {
        return ringMode;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * The order here defines what the parcel constructor reads: changed flag, id, priority, name,
     * the boolean flags, days, the two times, the five lists each behind a presence byte, then the
     * audio and light settings.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (changed ? 1 : 0));

        parcel.writeString(id);
        parcel.writeInt(priority);

        parcel.writeString(name);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeByte((byte) (secure ? 1 : 0));

        parcel.writeByte((byte) (singleTrigger ? 1 : 0));

        parcel.writeByte((byte) (socketCharging ? 1 : 0));
        parcel.writeByte((byte) (carCharging ? 1 : 0));
        parcel.writeByte((byte) (usbCharging ? 1 : 0));

        parcel.writeByte((byte) (timeEnabled ? 1 : 0));
        parcel.writeBooleanArray(days);

        parcel.writeByte((byte) (endsWithAlarm ? 1 : 0));
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);

        // Writes 0 for a null list, or 1 followed by its contents, so the reader can tell null
        // from empty.
        if (bluetoothDevices == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(bluetoothDevices);
        }

        if (locations == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(locations);
        }

        if (contacts == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(contacts);
        }

        if (applications == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(applications);
        }

        if (networks == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeList(networks);
        }

        // The four audio ints come after the lists, matching the reader's order.
        parcel.writeInt(ringMode);
        parcel.writeInt(ringVolume);
        parcel.writeInt(mediaVolume);
        parcel.writeInt(alarmVolume);

        parcel.writeByte((byte) (light ? 1 : 0));
    }

    public int getStartTime() {
        return startTime;
    }

    public ArrayList<Network> getNetworks() {
        return networks;
    }

    /**
     * Resets only the dirty flag and touches no stored setting.
     */
    public void clearChanged() {
        changed = false;
    }

    /**
     * Derived from the id alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
