package com.welrenex.android.sdk.system.config.init;

import android.content.Context;

import com.welrenex.android.sdk.system.event.AnalyticsTracker;

/**
 * Readies the SDK once per process before its first events: the SDK's event tracker, which loads
 * the log queue and starts the advertising id lookup.
 */
public class SdkInitializer {

	private static SdkInitializer instance = null;

	private final Context context;

	private boolean initialized = false;

	private SdkInitializer(Context context) {
		this.context = context;
	}

	public static synchronized SdkInitializer getInstance(Context context) {
		if (instance == null) {
			instance = new SdkInitializer(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void initialize() {
		if (!initialized) {
			AnalyticsTracker.getInstance(context, "AnchoSDK");
			initialized = true;
		}
	}
}
