/*
 * SDK event named "SDKInstall". Its copy methods all return a new instance built from the stored
 * context, with freshly generated ids and time stamps.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

public class SdkInstallEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG = SdkInstallEvent.class.getSimpleName();
	private Context eventContext;

	public SdkInstallEvent(Context context) {
		super(context, "SDKInstall");
		eventContext = context;

	}
	
	public SdkInstallEvent newInstance(){
		return new SdkInstallEvent(eventContext);
	}
	
	@Override
	public SdkEvent copySdkEvent() {
		return newInstance();
	}
	
	@Override
	public CommonMobileEvent copy() {
		return newInstance();
	}

	@Override
	public Object clone() {
		return newInstance();
	}


}
