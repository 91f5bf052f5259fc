package com.obderen.sdk;

import android.content.Context;
import android.os.Looper;

import com.obderen.core.SdkParameters;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Utility class that builds the request parameters: referrer, package name
 * and advertising identifier.
 */
public class ParameterBuilder {
	
	/**
	 * Source of the advertising id; one static provider serves all builders.
	 */
	interface AdvertisingIdProvider {
		
		String getAdvertisingId (Context context);
	}
	
	private static class GooglePlayIdProvider implements AdvertisingIdProvider {

		@Override
		public String getAdvertisingId(Context context) {
			
			String result = null;
			try {
			    // A result code of SUCCESS means Google Play Services is available.
			    int resCode  = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				
				if (resCode == ConnectionResult.SUCCESS) {
					
					// This lookup blocks and must not run on the main thread, which is why init
					// checks the calling thread.
					AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					result = idInfo.getId();
					ObderenLog.debug("obderen.ParamBuilder", "Got Advertising ID: " + result);
				}
				else {
					ObderenLog.warning("obderen.ParamBuilder", "Advertising Identifier cannot be obtained - GooglePlayServices are not available.  Return code: " + resCode);
				}
			} catch (Exception e) {
				// Any failure is logged and yields a null id.
				ObderenLog.errorWithException("obderen.ParamBuilder", "Advertising Identifier cannot be obtained due to exception", e);
			}
			
			return result;
		}
	}

	private static AdvertisingIdProvider idProvider = new GooglePlayIdProvider();
	private static volatile String advertisingId;
	
	
	/**
	 * This method should be called from async thread, never the main thread
	 * @throws IllegalAccessException when called from the main thread
	 */
	public static void init(Context context) throws IllegalAccessException {
		// The check runs before the provider, so the blocking lookup never starts on the main
		// thread.
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			throw new IllegalAccessException ("Cannot call init() from the main UI thread");
		}
		// Static and shared by every builder; each call overwrites it, including with null.
		advertisingId = idProvider.getAdvertisingId(context);
	}

	private String getPackageName(Context context) {
		String packageName   = null;
		
		try {
			// get package name from the application context
			Context applicationContext = context.getApplicationContext();
			// A null application context leaves the package name null.
			if (applicationContext != null) {
				packageName = applicationContext.getPackageName();
			}
		} catch (Exception e) {
			ObderenLog.debug("obderen.ParamBuilder", "Unable to get package name. "+e.getMessage());
		}
		
		return packageName;
	}
	
	/**
	 * Creates a {@link SdkParameters} container with the referrer parameter, package name
	 * and the advertising id of Google Play Services if it is available.
	 */
	public SdkParameters buildParams(Context context, String referrer) {

		SdkParameters sdkParams = new SdkParameters();
		
		// A null referrer is left out; an empty one is still sent.
		if (referrer != null) {
			sdkParams.put("referrer", referrer);
		}
		
		String packageName = getPackageName(context);
		// An empty package name is treated the same as a missing one.
		if (packageName != null && packageName.length() > 0) {
			sdkParams.put("packageName", packageName);
		}
		else {
			ObderenLog.debug("obderen.ParamBuilder", "Package Name is not available");
		}
		
		
		// Null until init has completed on a background thread, so params built earlier have no
		// aaid key.
		if (advertisingId != null && advertisingId.length() > 0) {
			sdkParams.put("aaid", advertisingId);
		}
		else {
			ObderenLog.info("obderen.ParamBuilder", "Advertising Identifier is not available");
		}
		
		return sdkParams;
	}
	
	public SdkParameters buildAdvertisingParams(Context context) {
		
		SdkParameters sdkParams = new SdkParameters();
		
		if (advertisingId != null && advertisingId.length() > 0) {
			sdkParams.put("aaid", advertisingId);
		}
		else {
			ObderenLog.info("obderen.ParamBuilder", "Advertising Identifier is not available");
		}
		
		return sdkParams;
	}
}
