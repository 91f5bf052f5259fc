/*
 * Entry point for "APP_WALL" intents. Each intent gets a fresh random request id and passes its
 * "appSection" extra to AppWallManager.launch, which fetches a URL and opens the wall. Any
 * exception from launch is printed and not passed on.
 */
package com.welrenex.android.sdk.appwall;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Handles the displaying of App Wall
 */
public class AppWallIntentHandler {

	private static final String TAG = AppWallIntentHandler.class
			.getSimpleName();
	private AppWallManager manager = new AppWallManager();
	private String appSection;
	private String requestId;
	private Context context;

	public AppWallIntentHandler(Context context) {
		this.context = context;
	}

	private void launchSafely(final Context context, String requestId, String url,
			String appSection) {	

		try {
			manager.launch(context, requestId, url, appSection);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Handle Intent to launch App Wall
	 * 
	 * @param intent
	 */
	public void handleIntent(Intent intent) {

		// The intent must carry an action, because getAction() is compared without a null check;
		// other actions are ignored.
		if (intent.getAction().equals("APP_WALL")) {
			requestId = UUID.randomUUID().toString();
			appSection = intent.getStringExtra("appSection");
			launchSafely(context, requestId, null, appSection);
		}
	}

}
