package com.welrenex.android.sdk.system.event;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one prototype per event/sdk key and hands out freshly built copies after the first
 * request.
 */
public final class EventFactory {
	private final static String TAG = EventFactory.class.getSimpleName();
	private static Map prototypes = new HashMap();

	/**
	 * EventFactory for SDKEvents
	 * 
	 * Builds an appropriate SDKEvent with all common fields fully populated
	 * 
	 * @param context
	 *            Android Context
	 * @param eventName
	 *            Event Name
	 * @return newly populated CommonMobileEvent
	 */
	public static CommonMobileEvent getSdkEvent(Context context,
			String eventName, String sdkName) {

		CommonMobileEvent eventData = null;
		// Key format, e.g. "SDKLaunch-AnchoSDK".
		String key = eventName + "-" + sdkName;
		// Check to see if we have already created a prototype of the passed type... If it
		// exists we[ll grab a copy of it... otherwise we'll create a new
		// prototype and
		// store it
		if (!prototypes.containsKey(key)) {
			// The first request returns the prototype itself. buildUrl later empties its params,
			// which does not affect copies because copies rebuild their fields.
			eventData = createSdkEvent(context, eventName, sdkName);
			prototypes.put(key, eventData);
		} else {
			eventData = ((CommonMobileEvent) prototypes.get(key)).copy();
		}

		return eventData;
	}

	private static CommonMobileEvent createSdkEvent(Context context,
			String eventName, String sdkName) {
		CommonMobileEvent eventData = null;

		String key = eventName + "-" + sdkName;
		// Only AnchoSDK keys map to subclasses. Any other name yields a plain CommonMobileEvent
		// without the SdkEvent app fields.
		if (key.equals("SDKInstall-AnchoSDK")) {
			eventData = new SdkInstallEvent(context);
		} else if (key.equals("SDKLaunch-AnchoSDK")) {
			eventData = new SdkLaunchEvent(context);
		} else if (key.equals("UserActivationStep-AnchoSDK")) {
			eventData = new UserActivationEvent(context);
		} else if (key.equals("AdDeliveryStep-AnchoSDK")) {
			eventData = new AdDeliveryEvent(context);
		} else if (key.equals("PartnerEvent-AnchoSDK")) {
			eventData = new PartnerEvent(context);
		} else if (key.equals("Error-AnchoSDK")) {
			eventData = new ErrorEvent(context);
		} else {
			eventData = new CommonMobileEvent(context, sdkName, eventName);
		}
		return eventData;
	}
}
