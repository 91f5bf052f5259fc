/*
 * Base for the SDK's own events. It fixes the sdk name to "AnchoSDK" and, after the common fields,
 * adds the hosting app id and version, the SDK build date and the SDK version. copy() and clone()
 * both go through copySdkEvent, which subclasses override to return their own type.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

import com.welrenex.android.sdk.system.activation.AppInfo;
import com.welrenex.android.sdk.system.activation.SdkInfo;

public class SdkEvent extends CommonMobileEvent {

	private static final String TAG = SdkEvent.class.getSimpleName();

	public SdkEvent(Context context, String eventName) {
		super(context, "AnchoSDK", eventName);
		initEvent(context, eventName);
	}

	private void setAppMetadata(Context context) {

		this.params.put("anxd", SdkInfo.getBuildDate(context));
		this.params.put("anxv", SdkInfo.getSdkVersion());

	}

	private void initEvent(Context context, String eventName) {
		this.params.put("hostingApplicationId",
				SdkInfo.getAppId(context));
		this.params.put("hostingApplicationVersion", AppInfo.getVersionName(context));

		setAppMetadata(context);

	}

	public SdkEvent copySdkEvent() {
		return new SdkEvent(this.context, this.eventName);
	}

	public CommonMobileEvent copy() {
		return copySdkEvent();
	}

	public Object clone() {
		return copySdkEvent();
	}
	
	public String toString() {
		return "=> SDKEvent: " + this.params.toString();
	}

}
