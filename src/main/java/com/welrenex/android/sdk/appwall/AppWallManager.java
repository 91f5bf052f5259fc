/*
 * Drives app wall retrieval and display. fetchAppWall calls the endpoint from ApiUrlBuilder and
 * returns a Bundle with an AppWallStatus code under "status", plus either "url" (and "expires"
 * when the reply has an Expires header) or a "reason". Every failure path also reports to
 * WelreNexService through sendStatus. launch opens AppWallAd with a given URL, or fetches one
 * first and shows a toast when none comes back.
 */
package com.welrenex.android.sdk.appwall;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.widget.Toast;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.event.ErrorEvent;
import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.network.ApiResponse;
import com.welrenex.android.sdk.system.service.WelreNexService;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fetches app wall URLs from the API, starts AppWallAd, and reports outcomes to WelreNexService.
 */
public class AppWallManager {

	private static final String TAG = AppWallManager.class.getSimpleName();

	/**
	 * When App Wall is selected for display, this method helps dispatch and
	 * start the App Wall activity with the appropriate parameters.
	 */
	private void openAppWall(Context context, String requestId,
			String url) {
		Intent launchIntent = new Intent(context, AppWallAd.class);
		// Needed because the context may be a service or application context, not an activity.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request id travels as "funnelId", which AppWallFragment reads back.
		launchIntent.putExtra("funnelId", requestId);
		launchIntent.putExtra("url", url);
		context.startActivity(launchIntent);
	}

	/**
	 * Contacts the API layer and retrieves a URL for the App Wall.
	 */
	public Bundle fetchAppWall(String requestId, Context context, String appSection) {
		@SuppressWarnings("unused")
		final String TAG = AppWallManager.class.getSimpleName();
		Bundle extras = new Bundle();
		int status;
		// Every path assigns status: OK with url; PERM_ERROR for a non-200 reply or an unusable
		// cache; TEMP_ERROR for a reply without url or for any exception.
		try {

			String apiUrl = ApiUrlBuilder.getInstance(context)
					.getAppWallUrl(appSection);
			ApiClient client = new ApiClient(context);

			ApiResponse res = client.get(apiUrl);

			if (res.getStatusCode() == 200) {
				JSONObject json = res.getJson();

				if (json.has(AppWallExtraKey.URL.getValue())) {
					// Even with a URL in the reply, an unopenable webviewCache.db turns the result
					// into PERM_ERROR.
					if (checkWebViewCache(context)) {
						status = AppWallStatus.OK.getCode();
						String url = json.getString(AppWallExtraKey.URL.getValue());
						Header expires = res.getHeader("Expires");
						if (expires != null) {
							extras.putString(AppWallExtraKey.EXPIRES.getValue(),
									expires.getValue());
						}

						extras.putString(AppWallExtraKey.URL.getValue(), url);
					} else {
						String subMessage = AppWallMessage.WEBVIEW_CACHE_BAD.getMessage();
						String message = AppWallMessage.WEBVIEW_CACHE_ERROR.getMessage();
						sendStatus(context, false, message);
						status = AppWallStatus.PERM_ERROR.getCode();
						extras.putString(AppWallExtraKey.REASON.getValue(),
								subMessage);
					}
				} else {
					String subMessage = AppWallMessage.APPWALL_URL_MISSING.getMessage();
					String message = AppWallMessage.SERVER_DEFER.getMessage();
					sendStatus(context, false, message);
					status = AppWallStatus.TEMP_ERROR.getCode();
					extras.putString(AppWallExtraKey.REASON.getValue(), subMessage);
				}

			} else {
				// For example, a 404 reply gives the reason "Status code was 404. Expected 200."
				// with PERM_ERROR.
				String subMessage = "Status code was " + res.getStatusCode()
						+ ". Expected 200.";
				String message = AppWallMessage.SERVER_DEFER.getMessage();
				sendStatus(context, false, message);

				status = AppWallStatus.PERM_ERROR.getCode();
				extras.putString(AppWallExtraKey.REASON.getValue(), subMessage);
			}
		} catch (Exception ex) {
			// Any exception, including network or JSON errors, is reported twice: as a failed
			// status and as an "Error" analytics event.
			String subMessage = "Error occurred: " + ex.getMessage();
			sendStatus(context, false, "Error: " + ex.getMessage());

			ErrorEvent errorEvent = new ErrorEvent(context, ex);
			AnalyticsTracker.getInstance(context, "AnchoSDK").track(context,
					"Error", errorEvent.getParams(), null);

			status = AppWallStatus.TEMP_ERROR.getCode();
			extras.putString(AppWallExtraKey.REASON.getValue(), subMessage);
		}

		extras.putInt(AppWallExtraKey.STATUS.getValue(), status);

		return extras;
	}

	public void launch(Context context, String requestId, String url, String appSection) {
		// A null url means fetch first; a non-null url opens the activity with no network call.
		if (url == null) {
			try {
				Bundle results = fetchAppWall(requestId, context, appSection);
				if (results.getInt(AppWallExtraKey.STATUS.getValue()) == AppWallStatus.OK.getCode()) {
					String loadUrl = results.getString("url");
					openAppWall(context, requestId, loadUrl);
				} else {

					Toast.makeText(
							context,
							AppWallMessage.FEATURE_NOT_AVAILABLE.getMessage(),
							Toast.LENGTH_LONG).show();

				}
			} catch (Exception exception) {
				Toast.makeText(context,
						AppWallMessage.FEATURE_NOT_AVAILABLE.getMessage(), Toast.LENGTH_LONG)
						.show();
				sendStatus(context, false, "Error: "
						+ exception.getMessage());
				// The toast and the failure status are sent before rethrowing, so the caller still
				// receives the exception.
				throw exception;
			}
		} else {
			openAppWall(context, requestId, url);
		}
	}

	/**
	 * Status goes to WelreNexService as a "SEND_AD_STATUS" intent tagged with adtype "App Wall".
	 */
	public void sendStatus(Context context, boolean success, String reason) {
		// Each call starts the service with a new intent; success true is also sent for a user
		// exit and for a missing Play Store.
		Intent intent = new Intent(context, WelreNexService.class);
		intent.setAction("SEND_AD_STATUS");
		intent.putExtra("success", success);
		intent.putExtra("reason", reason);
		intent.putExtra("adtype", "App Wall");

		context.startService(intent);
	}
	
	/**
	 * Opens or creates webviewCache.db; an SQLiteException gives false, otherwise the handle is
	 * closed at once and true is returned.
	 */
	public static boolean checkWebViewCache(Context context) {
		SQLiteDatabase db;
		try {
			db = context.openOrCreateDatabase("webviewCache.db", SQLiteDatabase.OPEN_READWRITE, null);
		} catch (SQLiteException e) {
			return false;
		}

		if (db != null) {
			db.close();
			return true;
		}

		return false;
	}
	
}
