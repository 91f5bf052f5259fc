/*
 * Runs the device eligibility check for an intent whose action is ELIGIBILITY_CHECK and records
 * any checked failure as an analytics Error event instead of throwing it. The Context kept at
 * construction goes both to EligibilityManager.checkEligibility and to the AnalyticsTracker
 * lookup. Intents with any other action are ignored.
 */
package com.welrenex.android.sdk.devicereg.eligibility;

import android.content.Context;
import android.content.Intent;

import com.welrenex.android.sdk.system.activation.EligibilityManager;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.exception.SdkException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * This class is responsible for handling the request to check eligibility of
 * the device.
 */
public class EligibilityCheckHandler {

	/** The Constant TAG. */
	private static final String TAG = EligibilityCheckHandler.class
			.getSimpleName();

	/**
	 * Set once in the constructor and used for the eligibility call and for each tracker lookup.
	 */
	private Context context;

	/**
	 * Instantiates a new eligibility check handler.
	 * 
	 * @param context
	 *            the context
	 */
	public EligibilityCheckHandler(Context context) {
		this.context = context;
	}

	/**
	 * Thin wrapper over EligibilityManager.checkEligibility; its four checked exceptions pass up
	 * to handleEligibilityCheck, which records them.
	 */
	private void registerDevice(Context context) throws SdkException,
			JSONException, URISyntaxException, IOException {
		EligibilityManager.checkEligibility(context);
	}

	/**
	 * Handle eligibility check.
	 * 
	 * @param intent
	 *            the intent
	 */
	public void handleEligibilityCheck(Intent intent) {
		// The action must match the string exactly; any other action makes this call do nothing.
		if (intent.getAction().equals("ELIGIBILITY_CHECK")) {
			try {
				registerDevice(context);

			} catch (URISyntaxException e) {
				// Each catch builds the same map: errorCode is the exception's simple class name,
				// for example URISyntaxException, and errorMessage is its message, which may be
				// null.
				HashMap<String, String> errorContent = new HashMap<String, String>();
				String errorCode = e.getClass().getSimpleName();
				String errorMessage = e.getMessage();

				errorContent.put("errorCode", errorCode);
				errorContent.put("errorMessage", errorMessage);
				AnalyticsTracker tracker = AnalyticsTracker.getInstance(context,
						"AnchoSDK");
				// Sent as an Error event through the tracker fetched for AnchoSDK; unchecked
				// exceptions are not caught and reach the caller.
				tracker.track(context, "Error", errorContent, null);
			} catch (SdkException e) {
				// Same reporting as above; the four catch blocks differ only in the exception type
				// they match.
				HashMap<String, String> errorContent = new HashMap<String, String>();
				String errorCode = e.getClass().getSimpleName();
				String errorMessage = e.getMessage();
				errorContent.put("errorCode", errorCode);
				errorContent.put("errorMessage", errorMessage);
				AnalyticsTracker tracker = AnalyticsTracker.getInstance(context,
						"AnchoSDK");
				tracker.track(context, "Error", errorContent, null);
			} catch (JSONException e) {
				HashMap<String, String> errorContent = new HashMap<String, String>();
				String errorCode = e.getClass().getSimpleName();
				String errorMessage = e.getMessage();
				errorContent.put("errorCode", errorCode);
				errorContent.put("errorMessage", errorMessage);
				AnalyticsTracker tracker = AnalyticsTracker.getInstance(context,
						"AnchoSDK");
				tracker.track(context, "Error", errorContent, null);
			} catch (IOException e) {
				HashMap<String, String> errorContent = new HashMap<String, String>();
				String errorCode = e.getClass().getSimpleName();
				String errorMessage = e.getMessage();
				errorContent.put("errorCode", errorCode);
				errorContent.put("errorMessage", errorMessage);
				AnalyticsTracker tracker = AnalyticsTracker.getInstance(context,
						"AnchoSDK");
				tracker.track(context, "Error", errorContent, null);
			}
		}

	}
}
