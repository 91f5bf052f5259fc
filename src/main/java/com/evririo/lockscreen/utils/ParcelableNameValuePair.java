package com.evririo.lockscreen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.NameValuePair;

/**
 * A name/value pair that can travel in an Intent or Bundle.
 */
public final class ParcelableNameValuePair implements NameValuePair, Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelableNameValuePairCreator();

    private final String name;
    private final String value;

    public ParcelableNameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    ParcelableNameValuePair(final Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
