/*
 * SDK event named "PartnerEvent". Every copy method builds a fresh event from the stored context,
 * so a copy gets new generated field values rather than the prototype's.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

public class PartnerEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG = PartnerEvent.class.getSimpleName();
	private Context eventContext;

	public PartnerEvent(Context context) {
		super(context, "PartnerEvent");
		eventContext = context;

	}
	
	public PartnerEvent newInstance(){
		return new PartnerEvent(eventContext);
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
