/*
 * Sends "ApplicationInstall" and "Error" events through the AnalyticsTracker instance named
 * "AndroidLockScreen", each with a fresh parameter map and the product_code string resource.
 */
package com.seldedex.lockscreen;

import android.content.Context;

import com.welrenex.android.sdk.system.event.AnalyticsTracker;

import java.util.HashMap;

public class InstallTracker {
    private Context context;
    private AnalyticsTracker analytics;
    public InstallTracker(Context aContext) {
        context  = aContext;
        analytics = AnalyticsTracker.getInstance(context, "AndroidLockScreen");
    }

    /**
     * isEnabled arrives already as text, for example "true".
     */
    public void trackInstall(String isEnabled) {
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("isEnabled",isEnabled);
        analytics.track(context, "ApplicationInstall", params, context.getResources().getString(R.string.product_code));

    }
    public void trackError(String errorcode, String message) {
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("errorCode",errorcode);
        params.put("errorMessage",message);
        // errorMessage may be null, because Throwable.getMessage can return null.
        analytics.track(context, "Error", params, context.getResources().getString(R.string.product_code));
    }
}
