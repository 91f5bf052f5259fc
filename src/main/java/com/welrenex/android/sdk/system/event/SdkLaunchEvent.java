/*
 * SDK event named "SDKLaunch". Each copy path returns a new instance built from the stored
 * context, so no generated values are shared with the prototype.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

public class SdkLaunchEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG = SdkLaunchEvent.class.getSimpleName();
	private Context eventContext;

	public SdkLaunchEvent(Context context) {
		super(context, "SDKLaunch");
		eventContext = context;

	}
	
	public SdkLaunchEvent newInstance(){
		return new SdkLaunchEvent(eventContext);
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
