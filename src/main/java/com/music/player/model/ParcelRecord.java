/*
 * Carries a count and three strings between components as a Parcelable, and ParcelRecordCreator
 * rebuilds it on the other side.
 */
package com.music.player.model;

import android.os.Parcel;

public class ParcelRecord implements android.os.Parcelable
{

	public int count;
	public String firstText;
	public String secondText;
	public String thirdText;

	public static final android.os.Parcelable.Creator<ParcelRecord> CREATOR = new ParcelRecordCreator();

	@Override
	public int describeContents()
	{
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// This write order must match readFromParcel in ParcelRecordCreator.
		parcel.writeString(thirdText);
		parcel.writeString(firstText);
		parcel.writeString(secondText);
		parcel.writeInt(count);
	}

}
