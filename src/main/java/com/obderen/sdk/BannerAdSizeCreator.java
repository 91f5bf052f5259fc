/*
 * Rebuilds BannerAdSize values from parcels by reading the ordinal and indexing values(), and
 * supplies typed arrays.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class BannerAdSizeCreator implements Parcelable.Creator {
	public BannerAdSize fromParcel(Parcel in) {
		// An ordinal outside the range throws ArrayIndexOutOfBoundsException.
		return 	BannerAdSize.values()[in.readInt()];
	}
	public BannerAdSize[] newSizeArray(int size) {
		return new BannerAdSize[size];
	}

	// Interface Methods.
	@Override
	public Object createFromParcel(Parcel source) {
		return fromParcel(source);
	}
	@Override
	public Object[] newArray(int size) {
		return newSizeArray(size);
	}
}
