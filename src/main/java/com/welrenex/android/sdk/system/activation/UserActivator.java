/*
 * Registers the user's terms decision with the server and reacts to a registration status code.
 * register builds the URL from the eligible channels and status and requires HTTP 200.
 * recordActivation maps a status code to an outcome. Depending on that code it tracks
 * UserActivationStep funnel events, may set up the lock screen, or launches the terms activity.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evririo.lockscreen.Lockscreen;
import com.welrenex.android.sdk.appwall.AppWallManager;
import com.welrenex.android.sdk.devicereg.receiver.RegistrationResult;
import com.welrenex.android.sdk.devicereg.termsandconditions.TermsAndConditionsActivity;
import com.welrenex.android.sdk.system.exception.SdkException;
import com.welrenex.android.sdk.system.network.ApiClient;
import com.welrenex.android.sdk.system.network.ApiResponse;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.event.FunnelData;

import java.util.ArrayList;
import java.util.UUID;

public class UserActivator {

	/**
	 * Holds the last funnel event built by recordActivation; store holds the tracker it was sent
	 * through.
	 */
	private FunnelData activationStep;

	private final Context context;

	private AnalyticsTracker store;

	public UserActivator(Context context) {
		this.context = context;
	}

	/**
	 * Requests the given URL and returns its status code.
	 * 
	 * @throws SdkException if the status is not 200
	 */
	private int fetchStatus(String url, ApiClient apiClient) throws SdkException {
		// Returns only 200; any other code becomes an SdkException carrying the URL.
		final int status;

		ApiResponse response = apiClient.get(url);

		if (response.getStatusCode() == 200) {
			status = response.getStatusCode();
		} else {
			throw new SdkException(url + " returned a status other than 200");
		}

		return status;

	}

	private void startTermsActivity(RegistrationResult result,
			String funnelId, String termsVersion, ArrayList channelsEligible) {

		Intent intent = new Intent(context, TermsAndConditionsActivity.class);
		intent.putExtra("applicationId", result.getApplicationId());
		intent.putExtra("status", result.getStatus());
		intent.putExtra("funnelId", funnelId);
		intent.putExtra("termsVersion", termsVersion);
		intent.putExtra("adTypesEligible", channelsEligible);
		// The context may not be an Activity, and starting an activity from such a context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private boolean webViewCacheExists() {
		return AppWallManager.checkWebViewCache(context);
	}

	/**
	 * Package-private entry used by TermsHandler; the status is sent as text, e.g. 1 becomes "1"
	 * in the URL.
	 */
	int register(int status, ArrayList channelsEligible) throws SdkException {
		ApiClient apiClient = new ApiClient(context);
		String registrationUrl = ApiUrlBuilder.getInstance(context)
				.getRegistrationUrl(channelsEligible,
						String.valueOf(status));
		int registrationStatus = fetchStatus(registrationUrl, apiClient);
		return registrationStatus;
	}

	public void recordActivation(int registrationStatus, String applicationId,
			ArrayList channelsEligible) {

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"ANCHO_SDK_PREFS", Context.MODE_PRIVATE);

		// A fresh funnel id per call groups just the events tracked by this call.
		String funnelId = UUID.randomUUID().toString();

		store = AnalyticsTracker.getInstance(context, "AnchoSDK");

		switch (registrationStatus) {
		case 1:
			// Case 1 acts only when channel 9 is eligible; contains(9) compares against the boxed
			// Integer 9.
			if (channelsEligible != null && channelsEligible.size() > 0
					&& channelsEligible.contains(9)) {
				try {
					// Throws ClassNotFoundException when the lock screen library is absent; it is
					// caught below so activation continues.
					Class.forName("com.evririo.lockscreen.Lockscreen");

					Lockscreen lockscreen = Lockscreen.getInstance();

					if (lockscreen.isOtherLockerAlreadyInstalled() == false) {
						boolean lockerEnabled = lockscreen.isEnabled();

						StringBuilder sb = new StringBuilder();
						sb.append("the lockscreen is disabled:");
						sb.append(lockerEnabled);
						sb.append(";");
						sb.append(sharedPrefs.getBoolean("lockScreenInstalled",
								false));

						// Setup runs only if no other locker is present, the lock screen is not
						// enabled, and lockScreenInstalled is still false.
						if (lockscreen.isEnabled() == false
								&& sharedPrefs.getBoolean("lockScreenInstalled", false) == false) {

							LockScreenHelper.setupLockScreen(context);

						}
					}

				} catch (ClassNotFoundException e) {
				}
			}

			break;
		case 2:
			activationStep = new FunnelData(funnelId, "INELIGIBLE", "Ineligible");
			store.track(context, "UserActivationStep",
					activationStep.getValues(), null);
			break;
		case 3:
			activationStep = new FunnelData(funnelId, "INELIGIBLE", "Unregistered");
			store.track(context, "UserActivationStep",
					activationStep.getValues(), null);
			break;
		case 4:

			// Cases 4 and 5 need a non-null channelsEligible; each channel yields one event.
			for (int i = 0; i < channelsEligible.size(); i++) {

				activationStep = new FunnelData(funnelId, "ELIGIBLE",
						"Eligible", ((Integer) channelsEligible.get(i)).toString());
				store.track(context, "UserActivationStep",
						activationStep.getValues(), null);
			}

			// The terms screen opens only when the web view cache exists; otherwise only the
			// Eligible events are tracked.
			if (this.webViewCacheExists()) {
				RegistrationResult result = new RegistrationResult(
						applicationId, "Active");
				// The stored termsVersion, or Default if none, is passed on to the terms activity.
				this.startTermsActivity(
						result,
						funnelId,
						sharedPrefs.getString("termsVersion", "Default"),
						channelsEligible);
			}

			break;
		case 5:

			for (int i = 0; i < channelsEligible.size(); i++) {
				activationStep = new FunnelData(funnelId, "INELIGIBLE", "Skipped",
						((Integer) channelsEligible.get(i)).toString());
				store.track(context, "UserActivationStep",
						activationStep.getValues(), null);
			}
			break;
		// Any other code, including 0, tracks a single Failed event.
		default:
			activationStep = new FunnelData(funnelId, "FAILED", "Failed");
			store.track(context, "UserActivationStep",
					activationStep.getValues(), null);
		}

	}

}
