/*
 * Lists the supported banner sizes, each with its width, height and the ad type id used to build
 * the request. The sizes cross process boundaries as Parcelables, written by ordinal.
 */
package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

public enum BannerAdSize implements Parcelable {
	/**
	 * The third value is the ad type id that the banner request is built from.
	 */
	SIZE_300x50 		(300,50, 4),
	SIZE_320x50 		(320,50, 5),
	SIZE_300x250		(300,250, 6),
	SIZE_320x480		(320,480, 7),
	SIZE_480x320		(480,320, 8),
	SIZE_768x1024		(768,1024, 9),
	SIZE_1024x768		(1024,768, 10);
	
	/**
	 * Currently holds all seven sizes.
	 */
	public static final EnumSet<BannerAdSize> EXTENDED_SIZES = EnumSet.of(
			SIZE_300x50,
			SIZE_320x50,
			SIZE_300x250,
			SIZE_320x480,
			SIZE_480x320,
			SIZE_768x1024,
			SIZE_1024x768);
			
	private int width;
	private int height;
	private int adTypeId;
	BannerAdSize(int width, int height, int adTypeId) {
		this.width = width;
		this.height = height;
		this.adTypeId = adTypeId;
	}
	public int getWidth() { return this.width; }
	public int getHeight() { return this.height; }
	public int getAdTypeId() { return this.adTypeId; }
	@Override
	public int describeContents() { return 0; }

    public static final Parcelable.Creator<BannerAdSize> CREATOR = new BannerAdSizeCreator();
    @Override
    public String toString() {
		return String.format("[BannerAdSize width=%d height=%d adTypeId=%d]",
				width,
				height,
				adTypeId);
	}
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal is written, so reordering the constants changes what parcels written
		// earlier decode to.
		dest.writeInt(this.ordinal());
	}
}
