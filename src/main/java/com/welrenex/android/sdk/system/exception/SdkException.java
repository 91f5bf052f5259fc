package com.welrenex.android.sdk.system.exception;

/**
 * A call to the SDK's server that did not give the expected answer.
 */
public class SdkException extends Exception {

	public SdkException(String message) {
		super(message);
	}
}
