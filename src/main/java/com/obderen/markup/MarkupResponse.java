package com.obderen.markup;

import com.obderen.core.SdkParameters;
import com.obderen.sdk.AdParameters;

/**
 * The ad server request whose answer is the ad markup: the server URL, the user agent to send, and
 * the query parameters (tracking count, ad type, device id, the ad's own parameters and the
 * advertising id).
 */
public class MarkupResponse {

	private final String adServerUrl;
	private final String userAgent;
	protected final SdkParameters parameters = new SdkParameters();

	public MarkupResponse(int trackingCount, String adServerUrl, int adTypeId, String deviceId,
			String userAgent, AdParameters adParameters) {
		this.adServerUrl = adServerUrl;
		this.userAgent = userAgent;
		parameters.put("trackingCount", String.valueOf(trackingCount));
		parameters.put("adTypeId", String.valueOf(adTypeId));
		parameters.put("deviceId", deviceId);
		if (adParameters != null) {
			adParameters.applyTo(parameters);
		}
	}

	public void setAdvertisingParams(SdkParameters advertisingParams) {
		parameters.putAll(advertisingParams);
	}

	public String getUrl() {
		return adServerUrl + (adServerUrl.contains("?") ? "&" : "?") + parameters.toQuery();
	}

	public String getUserAgent() {
		return userAgent;
	}
}
