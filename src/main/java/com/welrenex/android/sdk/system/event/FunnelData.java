/*
 * Collects funnel values in a map: funnelId, funnelStep, remark and optionally campaignTypeID.
 * getValues returns the live map itself, so setter calls made later change what a caller already
 * holds.
 */
package com.welrenex.android.sdk.system.event;

import java.util.HashMap;
import java.util.Map;

public class FunnelData {

	private HashMap values;

	public FunnelData() {
		this.values = new HashMap();
	}

	/**
	 * A null argument is stored as a null value under its key rather than left out.
	 */
	public FunnelData(String funnelId, String step, String remark) {
		this.values = new HashMap();
		this.setFunnelId(funnelId);
		this.setFunnelStep(step);
		this.setRemark(remark);
	}
	
	public FunnelData(String funnelId, String step, String remark, String campaignTypeID) {
		this.values = new HashMap();
		this.setFunnelId(funnelId);
		this.setFunnelStep(step);
		this.setRemark(remark);
		this.setCampaignTypeId(campaignTypeID);
	}

	public Map getValues() {
		return this.values;
	}

	public void setFunnelId(String funnelId) {
		this.values.put("funnelId", funnelId);
	}

	public void setCampaignTypeId(String campaignTypeId) {
		this.values.put("campaignTypeID", campaignTypeId);
	}

	public void setFunnelStep(String funnelStep) {
		this.values.put("funnelStep", funnelStep);
	}

	public void setRemark(String remark) {
		this.values.put("remark", remark);
	}

	public String toString() {
		return this.values.toString();
	}
}
