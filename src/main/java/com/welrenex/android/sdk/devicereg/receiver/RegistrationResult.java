package com.welrenex.android.sdk.devicereg.receiver;

/**
 * The application id and status a registration step hands to the terms screen.
 */
public class RegistrationResult {

	private final String applicationId;
	private final String status;

	public RegistrationResult(String applicationId, String status) {
		this.applicationId = applicationId;
		this.status = status;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getStatus() {
		return status;
	}
}
