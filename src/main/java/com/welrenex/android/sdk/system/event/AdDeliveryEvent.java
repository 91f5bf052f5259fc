/*
 * Event for the "AdDeliveryStep" step of the SDK. Each copy method builds a fresh event from the
 * stored context, so a copy gets newly generated field values rather than the prototype's.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

public class AdDeliveryEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG = SdkLaunchEvent.class.getSimpleName();
	private Context eventContext;

	public AdDeliveryEvent(Context context) {
		super(context, "AdDeliveryStep");
		eventContext = context;

	}
	
	public AdDeliveryEvent newInstance(){
		return new AdDeliveryEvent(eventContext);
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
