/*
 * Holds one label and value pair and makes it Parcelable, so the property rows can be put in a
 * Bundle or Intent. writeToParcel and the Parcel constructor must handle the two strings in the
 * same order.
 */
package com.briderio.apputility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the properties dialog: a label and its value.
 */
public class FilePropItem implements Parcelable {
    public final String label;
    public final String value;

    public FilePropItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Reads label first and then value, the order writeToParcel writes them; reversing one side
     * would swap the fields on restore.
     */
    protected FilePropItem(Parcel in) {
        label = in.readString();
        value = in.readString();
    }

    public static final Creator<FilePropItem> CREATOR = new Creator<FilePropItem>() {
        @Override
        public FilePropItem createFromParcel(Parcel in) {
            return new FilePropItem(in);
        }

        @Override
        public FilePropItem[] newArray(int size) {
            return new FilePropItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
    }
}
