/*
 * SDK event for the "UserActivationStep" step. Its copy, clone and copySdkEvent methods all build
 * a new event from the stored context, so every copy gets fresh generated field values.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

public class UserActivationEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG = UserActivationEvent.class.getSimpleName();
	private Context eventContext;

	public UserActivationEvent(Context context) {
		super(context, "UserActivationStep");
		eventContext = context;

	}
	
	public UserActivationEvent newInstance(){
		return new UserActivationEvent(eventContext);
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
