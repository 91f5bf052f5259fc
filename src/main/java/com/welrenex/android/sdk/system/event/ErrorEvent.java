/*
 * SDK event named "Error" that can carry an exception and puts its message under errorMessage.
 * Copies go through newInstance, which uses the one-argument constructor, so a copy has neither
 * the exception nor errorMessage.
 */
package com.welrenex.android.sdk.system.event;

import android.content.Context;

public class ErrorEvent extends SdkEvent {

	@SuppressWarnings("unused")
	private static final String TAG = ErrorEvent.class.getSimpleName();
	@SuppressWarnings("unused")
	private Exception exception;

	public ErrorEvent(Context context) {
		super(context, "Error");
	}

	/**
	 * ex must not be null. A null message is stored as a null value and later sent as "null".
	 */
	public ErrorEvent(Context context, Exception ex) {
		super(context, "Error");
		this.setException(ex);
		this.setErrorMessage(ex.getMessage());
	}
	
	public ErrorEvent newInstance(){
		return new ErrorEvent(context);
	}
	
	public void  setException(Exception ex) {
		this.exception = ex;
	}
	
	@Override
	public SdkEvent copySdkEvent() {
		return newInstance();
	}
	
	@Override
	public CommonMobileEvent copy() {
		return newInstance();
	}

	public void setErrorMessage(String message){
		this.params.put("errorMessage", message);
	}
	
	@Override
	public Object clone() {
		return newInstance();
	}
}
