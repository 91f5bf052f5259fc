/*
 * Holds one tracking event as a flat map of string fields, which AnalyticsTracker turns into query
 * parameters. The constructor fills the map at once: the app name, the event name with a random
 * UUID, a random 0–99 value and a millisecond stamp, then device, screen, store and user id
 * fields, each read through helper classes. Setters add section and partner fields afterwards.
 * copy() and clone() build a new event from the same context and names, so the generated values
 * differ from the original's.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;
import android.graphics.Point;

import com.welrenex.android.sdk.system.activation.AppInfo;
import com.welrenex.android.sdk.system.activation.DeviceInfo;
import com.welrenex.android.sdk.system.activation.ScreenUtils;
import com.welrenex.android.sdk.system.activation.SdkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class CommonMobileEvent implements Cloneable {
	private static final String TAG = CommonMobileEvent.class.getSimpleName();
	/**
	 * Event times are formatted to the minute with a literal Z in UTC.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * The raw map itself is returned by getParams, so callers change the event directly.
	 */
	protected Map params;
	protected String eventName;
	protected String sdkName;
	protected Context context;

	/**
	 * Constructor
	 * @param context Android Context
	 * @param sdkName SdkName
	 * @param eventName EventName
	 */
	public CommonMobileEvent(Context context, String sdkName, String eventName) {
		init(context, sdkName, eventName);
	}

	private void setDeviceMetadata(Context context) {
		this.params.put("anxpt", "Android");
		this.params.put("anxpv", DeviceInfo.getOsVersion());
		this.params.put("platformBuildNumber", DeviceInfo.getBuildDisplay());
		this.params.put("model", DeviceInfo.getModel());
		this.params.put("brand", DeviceInfo.getManufacturer());
		this.params.put("serviceProvider", DeviceInfo.getNetworkOperatorName(context));

	}

	/**
	 * params must exist before any setter runs. Each key here is written only once, so the order
	 * of the calls does not change any value.
	 */
	private void init(Context context, String sdkName, String eventName) {
		this.context = context;
		this.sdkName = sdkName;
		this.eventName = eventName;
		this.params = new HashMap();

		setApplicationName(sdkName);
		setEventMetadata(eventName);
		setDeviceMetadata(context);
		setDeviceDisplayMetadata(context);
		setStoreMetadata(context);
		this.params.put("anxuu", SdkInfo.getUniqueUserId(context));
	}

	private void setDeviceDisplayMetadata(Context context) {
		Point dim = ScreenUtils.getDisplaySize(context);
		this.params.put("anxw", String.valueOf(dim.x));
		this.params.put("anxh", String.valueOf(dim.y));
		this.params.put("displaySize", ScreenUtils.getScreenDiagonalFormatted(context));
		this.params.put("pixelDensity", ScreenUtils.getDensityDpiString(context));
		this.params.put("deviceOrientation", ScreenUtils.getScreenOrientation(context).getLabel());
	}

	private void setStoreMetadata(Context context) {
		this.params.put("store", AppInfo.getInstallerPackageUpper(context));
		this.params.put("storeCategory", AppInfo.getCategory(context));
	}

	private void setEventMetadata(String eventName){
		this.params.put("anxe", eventName);
		
		this.params.put("anxi", UUID.randomUUID().toString());
		// nextInt(100) gives a value from 0 to 99 inclusive.
		this.params.put("anxr", String.valueOf((new Random()).nextInt(100)));
		// MILLISECOND (0-999) restarts every second, so two events can
		// share a value.
		this.params.put("anxsq", String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND))); //Milliseconds as sequence
		this.params.put("mobileDateTime",
				dateFormat.format(Calendar.getInstance().getTime()));
	}

	public void setApplicationName(String applicationName){
		this.params.put("anxa", applicationName);
	}

	/**
	 * Null is ignored. Same-named keys overwrite the defaults; passing anxe, for example, replaces
	 * the event name.
	 */
	public void setPartnerAttributes(Map partnerAttibutes){
		if (partnerAttibutes != null) {
			this.params.putAll(partnerAttibutes);
		}
	}
	
	/**
	 * A null section leaves any existing anxs value as it is.
	 */
	public void setSection(String sectionName){
		if (sectionName != null) {
			this.params.put("anxs", sectionName);
		}

	}

	/**
	 * Returns a fresh event, not a field copy: it gets a new UUID, random number and time stamp,
	 * and drops any section or partner fields.
	 */
	protected CommonMobileEvent copy() {
		return new CommonMobileEvent(this.context, this.sdkName, this.eventName);
	}

	protected Object clone() {
		return this.copy();
	}
	
	/**
	 * Returns the live map, not a copy; AnalyticsTracker.buildUrl empties it while building a URL.
	 */
	public Map getParams() {
		return this.params;
	}
	
	public String toString() {
		return "=> CommonMobileEvent: " + this.params.toString();
	}

}
