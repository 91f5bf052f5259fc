/*
 * Handles the install-referrer broadcast by passing the intent to ObderenReferrerHandler, turning
 * the referrer query string into analytics fields, persisting them and sending an
 * "InstallReferrerReceived" event. Partner ids travel through the default shared preferences: a
 * referrer "partner_id" is stored as "partner_id_from_ref" and an attach ID as "partner_id", and
 * PartnerConfig.getOemCode reads both to choose the "o" code.
 */
package com.seldedex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obderen.sdk.ObderenReferrerHandler;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class LockScreenInstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Always returns all five ref* keys, with null values for any UTM parameter the referrer
     * lacks. Pairs without exactly one "=" are dropped, and values are not URL-decoded, so
     * "utm_source=ads&x&utm_term=a=b" yields refCampaignSource "ads" and refCampaignTerm null.
     */
    private Map<String, String> parseReferrer(String referrer, Context context) {
        // Constant keys in the Install Referrer

        Map<String, String> keyMap = new HashMap<String, String> ();
        keyMap.put("utm_campaign", "refCampaignName");
        keyMap.put("utm_source", "refCampaignSource");
        keyMap.put("utm_medium", "refCampaignMedium");
        keyMap.put("utm_term", "refCampaignTerm");
        keyMap.put("utm_content", "refCampaignContent");

        Map<String, String> inReferrerMap = new HashMap<String, String> ();
        String[] referrerKeyValuePairs = referrer.split("&");

        for (String keyValuePair : referrerKeyValuePairs) {
            String[] mapKeyValuePairs = keyValuePair.split("=");
            if (mapKeyValuePairs.length == 2) {
                inReferrerMap.put(mapKeyValuePairs[0], mapKeyValuePairs[1]);
            }
        }

        // Move keys from the referrer to the `installReferrerMap`
        // according to the keyMap (key: intermediary key, value: final key).
        Map<String, String> installReferrerMap = new HashMap<String, String> ();

        for(String key : keyMap.keySet()) {
            installReferrerMap.put(keyMap.get(key), inReferrerMap.get(key));
        }


        if(inReferrerMap.containsKey("partner_id")) {
            // Save this in preferences
            Log.d("LockScreenInstallReferrerReceiver", "=> Putting partner Id in preferences "+ inReferrerMap.get("partner_id"));
            // Committed synchronously so that the getOemCode call on the next line already sees
            // this partner id.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("partner_id_from_ref", inReferrerMap.get("partner_id")).commit();
            installReferrerMap.put("o", PartnerConfig.getInstance(context).getOemCode());
        }

        // if the oCode already exists in the install referrer, use that instead of setting to what is generated from the PartnerConfigManager
        if(inReferrerMap.containsKey("o")) {
            // An explicit "o" in the referrer overrides the code derived from partner_id.
            installReferrerMap.put("o", inReferrerMap.get("o"));
        }

        Log.d("LockScreenInstallReferrerReceiver",  "The installReferrerMap is:" + installReferrerMap);

        return installReferrerMap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Nothing happens when the referrer extra is missing or the action is different.
        if (referrer != null) {
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
                Log.d("LockScreenInstallReferrerReceiver", "the Install referrer string is:" + referrer);
                new ObderenReferrerHandler().onReceive(context, intent);

                // Parse the referrer
                Map<String, String> installReferrerMap = parseReferrer(referrer, context);

                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context, "AndroidLockScreen");
                // Persisted before the attach-ID step; when an attach ID exists, a second
                // persistFields call below sends the code that getOemCode returns at that point.
                analyticsTracker.persistFields(installReferrerMap, "AndroidLockScreen");

                // App Attach ID
                String attachId = AppAttachTracker.getInstance(context).getOemId();
                // getOemCode still prefers "partner_id_from_ref", so a partner id from the
                // referrer keeps deciding the code even after an attach ID is stored.
                if(!TextUtils.isEmpty(attachId)) {
                    Log.d("LockScreenInstallReferrerReceiver", "=> Putting app attach ID in preferences from receiver: "+ attachId);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("partner_id", attachId).apply();
                    HashMap<String, String> params = new HashMap<String, String>();
                    String oCode = PartnerConfig.getInstance(context).getOemCode();
                    params.put("o", oCode);
                    analyticsTracker.persistFields(params, "AndroidLockScreen");
                    // Overrides any "o" chosen in parseReferrer for the tracked event.
                    installReferrerMap.put("o", oCode);
                }

                // Track Install Referrer
                analyticsTracker.track(context, "InstallReferrerReceived", installReferrerMap, context.getResources().getString(R.string.product_code));
            }
        }
    }
}
