/*
 * Runs SDK work for queued intents, one at a time on the IntentService worker thread, and relays
 * status messages to clients bound through a Messenger. Bound clients register or unregister their
 * reply messengers through IncomingHandler, which edits the shared clients list under that list's
 * lock. onHandleIntent first loads the static device info if it is still missing. It then picks a
 * branch by exact, case-sensitive match on the intent action, building a fresh handler for that
 * intent; an action that matches no branch is ignored. The ad-status branch sends its result
 * straight to the clients, and several handlers receive the same live clients list.
 */
package com.welrenex.android.sdk.system.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welrenex.android.sdk.appwall.AppWallIntentHandler;
import com.welrenex.android.sdk.appwall.AppWallPrefetchHandler;
import com.welrenex.android.sdk.devicereg.eligibility.EligibilityCheckHandler;
import com.welrenex.android.sdk.devicereg.eligibility.EligibilityResponseForwarder;
import com.welrenex.android.sdk.devicereg.receiver.RegistrationHandler;
import com.welrenex.android.sdk.devicereg.termsandconditions.AcceptTermsHandler;
import com.welrenex.android.sdk.devicereg.termsandconditions.DeclineTermsHandler;
import com.welrenex.android.sdk.interstitials.InterstitialAdReceiver;
import com.welrenex.android.sdk.system.activation.SdkInfo;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Background service that dispatches SDK work by intent action and relays
 * status messages to the bound client messengers.
 */

public class WelreNexService extends IntentService {
	/**
	 * The simple class name, passed to the superclass as the name of the worker thread.
	 */
	private static final String TAG = WelreNexService.class.getSimpleName();
	/**
	 * Each handler field is replaced by a new instance whenever its action arrives, so no handler
	 * state carries over from one intent to the next.
	 */
	private EligibilityCheckHandler eligibilityCheckHandler;
	private RegistrationHandler registrationHandler;
	private AcceptTermsHandler acceptTermsHandler;
	private DeclineTermsHandler declineTermsHandler;
	private InterstitialAdReceiver interstitialHandler;
	private EligibilityResponseForwarder eligibilityResponseHandler;
	private AppWallPrefetchHandler appWallPrefetcher;
	private AppWallIntentHandler appWallHandler;
	/**
	 * Wraps an IncomingHandler that holds a reference to this service; onBind hands every client
	 * this one messenger's binder.
	 */
	private final Messenger messenger = new Messenger(new IncomingHandler(this));
	/**
	 * Package-private so IncomingHandler can add and remove entries; every reader and writer locks
	 * on the list itself.
	 */
	final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	/**
	 * Static, so once loaded it is reused by later service instances in the same process; it stays
	 * null after a failed load, and the next intent tries again.
	 */
	public static Bundle deviceInfo = null;
	private Context appContext = null;

	public WelreNexService() {
		super(TAG);
	}

	/**
	 * 
	 * broadcastAdStatus: creates the ad status message and sends it to every
	 * registered client
	 * 
	 * @param success
	 * @param reason
	 * @param adType
	 */
	private void broadcastAdStatus(boolean success, String reason, String adType) {
		// The lock is held for the whole loop, so a register or unregister message waits until
		// every client has been sent to.
		synchronized (clients) {
			for (int i = clients.size() - 1; i >= 0; i--) {
				try {
					Bundle data = new Bundle();
					data.putInt("response", 6);
					data.putBoolean("result", success);
					data.putString("reason", reason);
					data.putString("adtype", adType);

					// Each client gets its own pooled Message and Bundle; the message code and the
					// bundle's "response" value are both 6.
					Message msg = Message.obtain(null, 6);
					msg.setData(data);
					clients.get(i).send(msg);
				} catch (RemoteException e) {
					// The client is dead. Remove it from the list;
					// we are going through the list from back to front
					// so this is safe to do inside the loop.
					clients.remove(i);
				}
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/**
	 * Loads the device info once and hands the intent to the handler for its
	 * action.
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The application context, not the service, is what the tracker and every handler receive.
		appContext = this.getApplicationContext();
		try {
			if (null == deviceInfo) {
				deviceInfo = SdkInfo.getCategoryInfo(appContext);
			}
		} catch (Throwable ex) {
			// Any Throwable from the load is reported as an "Error" event with the exception's
			// simple class name and message (the message may be null), and dispatch still goes on.
			HashMap<String, String> eventData = new HashMap<String, String>();
			String errorCode = ex.getClass().getSimpleName();
			String errorMessage = ex.getMessage();
			eventData.put("errorCode", errorCode);
			eventData.put("errorMessage", errorMessage);

			AnalyticsTracker.getInstance(appContext, "AnchoSDK").track(
					appContext, "Error", eventData, null);
		}
		// Below forwards the message according to the message type
		String action = intent.getAction();

		// Comparisons are exact, so "eligibility_check" matches nothing and falls through every
		// branch.
		if (action.equals("ELIGIBILITY_CHECK")) {
			eligibilityCheckHandler = new EligibilityCheckHandler(appContext);
			eligibilityCheckHandler.handleEligibilityCheck(intent);

		} else if (action.equals("REGISTRATION")) {
			registrationHandler = new RegistrationHandler(appContext);
			registrationHandler.handleIntent(intent);
		} else if (action.equals("ACCEPT_TERMS")) {
			// The terms handlers get the live clients list itself, not a copy.
			acceptTermsHandler = new AcceptTermsHandler(appContext, clients);
			acceptTermsHandler.handleIntent(intent);
		} else if (action.equals("DECLINE_TERMS")) {
			declineTermsHandler = new DeclineTermsHandler(appContext, clients);
			declineTermsHandler.handleIntent(intent);
		} else if ("LOG_APP_INSTALL".equals(intent.getAction())) {
			// Install and launch events are tracked with no event data and no app section.
			AnalyticsTracker.getInstance(appContext, "AnchoSDK").track(
					appContext, "SDKInstall", null, null);
		} else if ("LOG_APP_LAUNCH".equals(intent.getAction())) {
			AnalyticsTracker.getInstance(appContext, "AnchoSDK").track(
					appContext, "SDKLaunch", null, null);
		} else if ("LOG_PARTNER_EVENT"
				.equals(intent.getAction())) {
			// The map is serialized into a single JSON string under "partnerData"; for example
			// {"level": "3"} becomes the text {"level":"3"}. The app section is passed as the
			// tracker's fourth argument.
			HashMap<String, String> partnerMap = (HashMap<String, String>) intent
					.getSerializableExtra("partnerMap");
			String partnerEventName = intent.getStringExtra("partnerEventName");
			String appSection = intent.getStringExtra("appSection");

			Map<String, String> partnerEventData = new HashMap<String, String>();
			partnerEventData.put("partnerData", new JSONObject(partnerMap)
					.toString());
			partnerEventData.put("partnerEventName", partnerEventName);
			AnalyticsTracker.getInstance(appContext, "AnchoSDK").track(
					appContext, "PartnerEvent", partnerEventData, appSection);

		} else if (action.equals("INTERSTITIAL_AD")) {
			interstitialHandler = new InterstitialAdReceiver(appContext);
			interstitialHandler.handleIntent(intent);
		} else if (action.equals("SEND_AD_STATUS")) {
			// A missing "success" extra counts as false; a missing reason or ad type goes into the
			// broadcast bundle as null.
			boolean success = intent.getBooleanExtra("success", false);
			String reason = intent.getStringExtra("reason");
			String adType = intent.getStringExtra("adtype");
			broadcastAdStatus(success, reason, adType);
		} else if (action.equals("SEND_ELIGIBILITY_RESPONSE")) {
			eligibilityResponseHandler = new EligibilityResponseForwarder(
					appContext, clients);
			eligibilityResponseHandler.handleEligibilityResponse(intent);
		} else if (action.equals("APP_WALL")) {
			appWallHandler = new AppWallIntentHandler(appContext);
			appWallHandler.handleIntent(intent);
		} else if (action
				.equals("PREFETCH_APP_WALL")) {
			// The prefetch handler gets the clients list, while the APP_WALL handler above gets
			// only the context.
			appWallPrefetcher = new AppWallPrefetchHandler(appContext, clients);
			appWallPrefetcher.handleIntent(intent);
		}
	}
}
