package com.obderen.core;

import com.obderen.markup.MarkupResponse;
import com.obderen.sdk.AdParameters;

/**
 * App wall request: an ad request for one site, sent with its site id.
 */
public class AdRequest extends MarkupResponse {

	private final int siteId;

	public AdRequest(int siteId, int trackingCount, String appWallUrl, int adTypeId, String deviceId,
			String userAgent, AdParameters adParameters) {
		super(trackingCount, appWallUrl, adTypeId, deviceId, userAgent, adParameters);
		this.siteId = siteId;
		parameters.put("siteId", String.valueOf(siteId));
	}

	public int getSiteId() {
		return siteId;
	}
}
