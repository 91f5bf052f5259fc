package com.welrenex.android.sdk.system.event;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Runs on its own thread. The tracker sets fetchingAdId before starting it, so that track() holds
 * new events in the wait queue until AdIdHandler answers.
 */
class AdIdFetcher implements Runnable {

	final AnalyticsTracker tracker;

	AdIdFetcher(AnalyticsTracker tracker) {
		this.tracker = tracker;
	}

	public void run() {
		String id = null;
		try {
			// Probes for the class by name. On ClassNotFoundException the lookup is skipped and a
			// message with a null id is posted.
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

			AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(tracker.context);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}

			id = adInfo != null ? adInfo.getId() : null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// A failed or skipped lookup still posts a message, with a null id, which AdIdHandler
		// stores as "Not Available".
		Bundle data = new Bundle();
		data.putString("advertisingID", id);
		Message message = Message.obtain();
		message.setData(data);
		tracker.adIdHandler.sendMessageAtFrontOfQueue(message);
	}


}
