/*
 * Represents a contact by id for selection lists. Gson keeps only the id; name, the parsed Uri and
 * selected are transient, so after a Gson load they are null or false. The parcel carries all four
 * in the order id, name, uri, selected. Equality and hashing use the id, and sorting compares
 * names case-sensitively.
 */
package com.velrobex.profile.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velrobex.simpleadapter.model.AbstractItem;
import com.google.gson.annotations.SerializedName;

public class Contact extends AbstractItem implements Parcelable {

    @SerializedName("id")
    private final String id;
    private transient String name;
    private transient Uri uri;
    private transient boolean selected;

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel parcel) {
            return new Contact(parcel);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public Contact(String id, String name, String uri) {
        this.id = id;
        this.selected = false;
        this.name = name;

        // A null uri string leaves the Uri null rather than being passed to Uri.parse; any other
        // string is parsed.
        if (uri == null) {
            this.uri = null;
        } else {
            this.uri = Uri.parse(uri);
        }
    }

    protected Contact(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Uri is itself Parcelable, so it is read with its class loader; a null written by
        // writeParcelable comes back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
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

    public int compareName(Contact other) {
        // Both names must be non-null; the comparison is case-sensitive.
        return name.compareTo(other.name);
    }

    public Uri getUri() {
        return uri;
    }

    public String getId() {
        return id;
    }

    @Override
    public int compareTo(Object other) {
        return this.compareName((Contact) other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeParcelable(uri, flags);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public String toString() {
        return "Contact " + name + ": {" + id + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only the id decides equality; name, uri and selection are ignored.
        Contact contact = (Contact) o;
        return id.equals(contact.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
