/*
 * Builds the ad request a banner sends, from SDK settings, the ad type, a per-process device id
 * and the WebView user agent. The id and agent are computed on first use and kept in static fields
 * for later calls.
 */
package com.obderen.sdk;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import com.obderen.markup.MarkupResponse;

import java.util.Random;

class AdConfigFactory {
	private static String	userAgent;
	private static String	deviceId;
	
	private static final ParameterBuilder idGenerator = new ParameterBuilder();
	
	/**
	 * The tracking count and server url come from the SDK instance, and the ad parameters are null
	 * when no controller is given; advertising parameters are attached after construction.
	 */
	public static MarkupResponse createAdRequest(Context context, AdController ad, int adTypeId) {
		MarkupResponse request = new MarkupResponse(
				ObderenSdk.getInstance(context).getTrackingCount(), 
				ObderenSdk.getInstance(context).getAdServerUrl(), 
				adTypeId, 
				getDeviceId(context), 
				getUserAgent(context),
				ad != null ? ad.getAdParameters() : null);
		request.setAdvertisingParams(new ParameterBuilder().buildAdvertisingParams(context));
		return request;
	}
	/**
	 * Loads / caches the regular WebView user agent.
	 * 
	 * @return the useragent string
	 */
	public static String getUserAgent(Context context) {
		// Creating a WebView is the only way this reads the default agent string; after the first
		// call, later calls return the stored value.
		if (userAgent == null) {
			WebView webView = new WebView(context);
			String userAgent = webView.getSettings().getUserAgentString();
			setUserAgent(userAgent);
		}
		return AdConfigFactory.userAgent;
	}
	private static void setUserAgent(String agent) {
		AdConfigFactory.userAgent = agent;
	}
	private static String getDeviceId(Context context) {
		if (deviceId != null) return deviceId;
		try {
			Random random = new Random();
			// A fixed prefix, then a random six-digit number (100000 to 999999), then the Android
			// ID, so the same device gets a different id in each process.
			deviceId = String.format(
					"%s%d%s",
					"APPIASDK",
					random.nextInt(900000) + 100000, 
					Settings.Secure.getString(context.getContentResolver(), 
							Settings.Secure.ANDROID_ID)
					);
		} catch (Exception exception) {
			// If this fails, deviceId stays null and is returned as null, and the next call tries
			// again.
			String exceptionId = "obderen.ConfigFactory";
			ObderenLog.warning(exceptionId,
					"Unable to get Android ID. " +
					exception.getMessage());
		}
		return deviceId;
	}
}
