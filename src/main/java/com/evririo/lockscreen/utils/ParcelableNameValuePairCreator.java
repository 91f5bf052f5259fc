/*
 * Rebuilds ParcelableNameValuePair objects from a Parcel under the Parcelable.Creator contract.
 * createFromParcel and newArray only forward to createPair and createArray.
 */
package com.evririo.lockscreen.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableNameValuePairCreator implements Parcelable.Creator {
   
       /**
        * Returns an array of nulls of the requested length for the framework to fill.
        */
       public ParcelableNameValuePair[] createArray(final int size) {
             return new ParcelableNameValuePair[size];
       }
       public ParcelableNameValuePair createPair(final Parcel in) {
              return new ParcelableNameValuePair(in);
       }
       @Override
       public Object createFromParcel(final Parcel source) {
              return createPair(source);
       }
       @Override
       public Object[] newArray(final int size) {
              return createArray(size);
       }
}
