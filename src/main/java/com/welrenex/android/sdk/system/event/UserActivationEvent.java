package com.welrenex.android.sdk.system.event;

import android.content.Context;

/**
 * Event named "UserActivationStep". Copies are built from the saved context, so fields added to
 * this instance are lost.
 */
public class UserActivationEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG8 = UserActivationEvent.class.getSimpleName();
	private Context context6;

	public UserActivationEvent(Context context) {
		super(context, "UserActivationStep");
		context6 = context;

	}
	
	public UserActivationEvent newInstance(){
		return new UserActivationEvent(context6);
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
