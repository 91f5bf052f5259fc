/*
 * Gives the terms page's JavaScript two calls that send the user's choice to WelreNexService as
 * ACCEPT_TERMS or DECLINE_TERMS. Each call carries the activity's funnel id, a funnel step and the
 * type list given at construction, then closes the activity. WebView runs these methods on its own
 * background thread, not the UI thread.
 */
package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.welrenex.android.sdk.system.service.WelreNexService;

import java.util.ArrayList;

class TermsJsBridge
{
	final TermsAndConditionsActivity activity;
	final Context context;
	private ArrayList adTypesSupported;

	TermsJsBridge(TermsAndConditionsActivity activity, Context context, ArrayList adTypesSupported) {
		this.activity = activity;
		this.context = context;
		this.adTypesSupported = adTypesSupported;
	}

	@JavascriptInterface
	public void acceptTermsAndConditions() {
		// Only accept sets RESULT_OK; decline finishes without setting a result.
		activity.setResult(Activity.RESULT_OK);
		Intent i = new Intent(context, WelreNexService.class);
		i.setAction("ACCEPT_TERMS");
		i.putExtra("funnelId", activity.funnelId);
		i.putExtra("funnelStep", "EULA_ACCEPT");
		i.putExtra("acceptedTypes", adTypesSupported);
		context.startService(i);
		activity.finish();
	}

	@JavascriptInterface
	public void declineTermsAndConditions() {
		Intent i = new Intent(context, WelreNexService.class);
		i.setAction("DECLINE_TERMS");
		i.putExtra("funnelId", activity.funnelId);
		i.putExtra("funnelStep", "EULA_DENY");
		i.putExtra("acceptedTypes", adTypesSupported);
		context.startService(i);
		activity.finish();	    	
	}

}
