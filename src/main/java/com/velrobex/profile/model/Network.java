/*
 * Represents a network by an integer id and a name, both mapped by Gson. A transient selected flag
 * is carried only by the parcel, in the order id, name, selected. Equality needs both id and name
 * to match and the hash combines them; sorting compares names case-sensitively.
 */
package com.velrobex.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.simpleadapter.model.AbstractItem;
import com.google.gson.annotations.SerializedName;

public class Network extends AbstractItem implements Parcelable {

    @SerializedName("id")
    private final int id;
    @SerializedName("name")
    private final String name;
    private transient boolean selected;

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {

        @Override
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    /**
     * The name must be non-null, since equals, hashCode and compareName all call methods on it.
     */
    public Network(int id, String name) {
        this.id = id;
        this.name = name;
        this.selected = false;
    }

    protected Network(Parcel in) {
        id = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int compareName(Network other) {
        return name.compareTo(other.name);
    }

    @Override
    public int compareTo(Object other) {
        return this.compareName((Network) other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public String toString() {
        return "Network: " + name + "{" + id + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Network network = (Network) o;

        // Checks the cheap int id first; the name must also match.
        if (id != network.id) return false;
        if (!name.equals(network.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the id and the name hash with a multiplier of 31. For example, id 2 with name
        // hash h gives 31 * 2 + h = 62 + h, and any overflow wraps silently.
        int result = id;
        result = 31 * result + name.hashCode();
        return result;
    }
}
