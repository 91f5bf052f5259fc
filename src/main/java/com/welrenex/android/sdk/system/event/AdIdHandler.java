package com.welrenex.android.sdk.system.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;

/**
 * Handles the fetcher's reply on the main looper. It stores the id, ends the fetching state and
 * releases held events.
 */
class AdIdHandler extends Handler {

	final AnalyticsTracker tracker;

	AdIdHandler(AnalyticsTracker tracker, Looper looper) {
		super(looper);
		this.tracker = tracker;
	}

	@Override
	public void handleMessage(Message message) {
		String adId = null;
		String adIdType = null;
		adId = message.getData().getString("advertisingID");
		
		// Null and empty ids both become "Not Available". Only a real id is registered with
		// ApiUrlBuilder.
		if (adId == null || adId.isEmpty()) {
			adIdType = "Not Available";
			adId = "Not Available";
		} else {
			adIdType = "AdvertisingID";
			ApiUrlBuilder.getInstance(tracker.context).setUniqueUserId(adId,  "ADVERTISER_ID");

		}
		
		tracker.commonPrefs.edit().putString("adId", adId)
				.commit();
		tracker.commonPrefs.edit().putString("adIdType", adIdType)
				.commit();	

		// The prefs and adId are written before fetchingAdId is cleared, so a track() call that
		// sees false reads the stored values. The lock of track() keeps an event that it is
		// holding from landing in the wait queue after the queue is released.
		synchronized (tracker) {
			tracker.adId = adId;
			tracker.fetchingAdId = false;
			tracker.logQueue.flushWaitQueue(adId, adIdType, tracker.context);
		}
	}
}
