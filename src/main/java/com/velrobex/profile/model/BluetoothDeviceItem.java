/*
 * Describes one Bluetooth device, identified by its address, for selection lists. Gson maps only
 * the address; name and selected are transient and travel only through the parcel, in the order
 * address, name, selected. Sorting compares names with case-sensitive String.compareTo, so "Car"
 * comes before "car".
 */
package com.velrobex.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.simpleadapter.model.AbstractItem;
import com.google.gson.annotations.SerializedName;

public class BluetoothDeviceItem extends AbstractItem implements Parcelable {

    @SerializedName("address")
    private String address;

    private transient String name;
    private transient boolean selected;

    public static final Parcelable.Creator<BluetoothDeviceItem> CREATOR = new Parcelable.Creator<BluetoothDeviceItem>() {

        @Override
        public BluetoothDeviceItem createFromParcel(Parcel parcel) {
            return new BluetoothDeviceItem(parcel);
        }

        @Override
        public BluetoothDeviceItem[] newArray(int size) {
            return new BluetoothDeviceItem[size];
        }
    };

    public BluetoothDeviceItem(String name, String address) {
        this.name = name;
        this.address = address;
        this.selected = false;
    }

    /**
     * Reads in writeToParcel's order: address, name, then the selected byte.
     */
    protected BluetoothDeviceItem(Parcel in) {
        address = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int compareName(BluetoothDeviceItem other) {
        // Both names must be non-null; upper-case letters sort before lower-case ones.
        return name.compareTo(other.name);
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException for anything that is not a BluetoothDeviceItem.
        return this.compareName((BluetoothDeviceItem) other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(address);
        parcel.writeString(name);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BluetoothDeviceItem that = (BluetoothDeviceItem) o;

        // Two items are equal when their addresses are equal or both null; name and selection are
        // ignored.
        return !(address != null ? !address.equals(that.address) : that.address != null);
    }

    @Override
    public int hashCode() {
        // A null address hashes to 0, matching equals, which treats two null addresses as equal.
        return address != null ? address.hashCode() : 0;
    }
}
