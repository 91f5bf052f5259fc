package com.evririo.lockscreen.plugins.search.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator class for SearchProviderServerResponse
 *
 */
final class SearchProviderServerResponseCreator implements
		Parcelable.Creator<SearchProviderServerResponse> {
	/**
	 * Create a new SearchProviderServerResponse instance.
	 * 
	 * @param parcel
	 *            The Parcel which has the SearchProviderServerResponse data.
	 * @return The newly created SearchProviderServerResponse object.
	 */
	public SearchProviderServerResponse createResponse(Parcel parcel) {
		// Delegates to the Parcel constructor, which reads fields in writeToParcel order.
		return new SearchProviderServerResponse(parcel);
	}

	@Override
	public SearchProviderServerResponse createFromParcel(Parcel parcel) {
		// Called by the Parcelable framework. The work is done in createResponse.
		return createResponse(parcel);
	}

	/**
	 * Create a new SearchProviderServerResponse array.
	 * 
	 * @param size
	 *            The number of elements in the array
	 * @return A new array of SearchProviderServerResponse objects
	 */
	public SearchProviderServerResponse[] createArray(int size) {
		// Elements start as null. The framework fills them in afterwards.
		return new SearchProviderServerResponse[size];
	}

	@Override
	public SearchProviderServerResponse[] newArray(int size) {
		return createArray(size);
	}
}
