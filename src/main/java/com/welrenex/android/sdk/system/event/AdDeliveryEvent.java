package com.welrenex.android.sdk.system.event;

import android.content.Context;

/**
 * Event named "AdDeliveryStep" under the fixed "AnchoSDK" name. Copies are rebuilt rather than
 * cloned, so each one gets new per-event ids and timestamps.
 */
public class AdDeliveryEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG3 = SdkLaunchEvent.class.getSimpleName();
	private Context context2;

	public AdDeliveryEvent(Context context) {
		super(context, "AdDeliveryStep");
		context2 = context;

	}
	
	public AdDeliveryEvent newInstance(){
		return new AdDeliveryEvent(context2);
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
