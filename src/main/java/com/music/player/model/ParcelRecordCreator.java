/*
 * Rebuilds ParcelRecord objects for its CREATOR field; both Parcelable.Creator methods simply
 * delegate to readFromParcel and newArrayOf.
 */
package com.music.player.model;

import android.os.Parcel;

final class ParcelRecordCreator implements android.os.Parcelable.Creator<ParcelRecord>
{

	public ParcelRecord readFromParcel(Parcel parcel)
	{
		ParcelRecord record = new ParcelRecord();
		// Reads in exactly the order writeToParcel wrote, thirdText first and count last;
		// reordering either side alone would shift values between fields.
		record.thirdText = parcel.readString();
		record.firstText = parcel.readString();
		record.secondText = parcel.readString();
		record.count = parcel.readInt();
		return record;
	}

	public ParcelRecord[] newArrayOf(int size)
	{
		return new ParcelRecord[size];
	}

	@Override
	public ParcelRecord createFromParcel(Parcel in)
	{
		return readFromParcel(in);
	}

	@Override
	public ParcelRecord[] newArray(int size)
	{
		return newArrayOf(size);
	}

}
