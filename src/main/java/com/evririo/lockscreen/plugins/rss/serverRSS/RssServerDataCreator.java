package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator class for RssServerData
 */
final class RssServerDataCreator implements Parcelable.Creator<RssServerData> {

	@Override
	public RssServerData createFromParcel(Parcel parcel) {
		// The Parcel constructor reads the fields in writeToParcel order.
		return new RssServerData(parcel);
	}

	@Override
	public RssServerData[] newArray(int size) {
		return new RssServerData[size];
	}
}
