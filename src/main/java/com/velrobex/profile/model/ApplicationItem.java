/*
 * Represents one installed application, keyed by package name, for selection lists. Gson maps only
 * packageName; label and selected are transient, so they survive a parcel but not a Gson round
 * trip. Equality and hashing use the package name, and ordering uses the label without regard to
 * case.
 */
package com.velrobex.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.simpleadapter.model.AbstractItem;
import com.google.gson.annotations.SerializedName;

public class ApplicationItem extends AbstractItem implements Parcelable {

    @SerializedName("packageName")
    private final String packageName;
    /**
     * Null after Gson deserialization, because Gson skips transient fields.
     */
    private transient String label;
    private transient boolean selected;

    public static final Parcelable.Creator<ApplicationItem> CREATOR = new Parcelable.Creator<ApplicationItem>() {

        @Override
        public ApplicationItem createFromParcel(Parcel parcel) {
            return new ApplicationItem(parcel);
        }

        @Override
        public ApplicationItem[] newArray(int size) {
            return new ApplicationItem[size];
        }
    };

    public ApplicationItem(String packageName, String packageLabel) {
        this.packageName = packageName;
        this.label = packageLabel;
        this.selected = false;
    }

    /**
     * Reads in writeToParcel's order: package name, label, then the selected byte.
     */
    protected ApplicationItem(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        selected = in.readByte() != 0;
    }

    /**
     * Reports the selected flag, so only items marked with setSelected(true) count as selected.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public int compareLabel(ApplicationItem other) {
        // Lower-cases both labels before comparing, so "maps" sorts after "Camera" because it is
        // compared with "camera"; both labels must be non-null.
        return label.toLowerCase().compareTo(other.label.toLowerCase());
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(Object other) {
        return compareLabel((ApplicationItem) other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeString(label);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * The package name alone decides equality, so two items with the same package but different
     * labels or selection state are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationItem that = (ApplicationItem) o;
        return packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return "Application: " + label + " {" + packageName + "}";
    }
}
