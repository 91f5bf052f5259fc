/*
 * Resolves the "o" code for the current partner. Construction seeds "partner_id" in the default
 * shared preferences from the attach ID. getOemCode then prefers "partner_id_from_ref" over that
 * value, looks the id up in PartnerConfigManager, and returns the partner's lockscreen code or a
 * fixed default.
 */
package com.seldedex.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.seldedex.search.config.PartnerConfigManager;

/**
 * Singleton. The application context of the first getInstance call is kept in static fields and used for all
 * later lookups.
 */
public class PartnerConfig {
    private static PartnerConfig instance = null;
    private static final String TAG = PartnerConfig.class.getSimpleName();
    private static Context appContext;
    private static SharedPreferences prefs;

    private PartnerConfig(Context context) {
        this.appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        PartnerConfigManager.getInstance(appContext);
        // Check for AppAttach
        String partnerId = AppAttachTracker.getInstance(appContext).getOemId();
        Log.d(TAG, "=> partnerId from App Attach: "+ partnerId);
        // An existing "partner_id" is never replaced here; the referrer receiver writes it
        // directly when it sees an attach ID.
        if(PreferenceManager.getDefaultSharedPreferences(appContext).getString("partner_id", null) == null && !TextUtils.isEmpty(partnerId)) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("partner_id", partnerId).apply();
        }
    }

    public static synchronized PartnerConfig getInstance(Context context) {
        if(instance == null) {
            instance = new PartnerConfig(context);
        }
        return instance;
    }

    public String getOemCode() {

        // Example: with partner_id "A" and partner_id_from_ref "B", the config for "B" is looked
        // up.
        String partnerId = prefs.getString("partner_id", null);

        Log.d(TAG, "=> Partner Id from Preference: "+ partnerId);
        // A partner id from the Install Referrer takes precedence
        if(prefs.getString("partner_id_from_ref", null) != null) {
            partnerId = prefs.getString("partner_id_from_ref", partnerId);
            Log.d(TAG, "=> Partner Id from Install Referrer: "+ partnerId);

        }

        com.seldedex.search.config.PartnerConfig config = PartnerConfigManager.getInstance(appContext).getConfig(partnerId);
        if(config != null) {
            Log.d(TAG, "=> Identified Partner: "+ config.getName());
            Log.d(TAG, "=> Partner O-Code From Config Library: "+ config.getOcodeLockscreen());
            // A matched partner's code is also written under "o_code" in the "o_code_override"
            // preferences, on every call.
            appContext.getSharedPreferences("o_code_override", Context.MODE_PRIVATE).edit().putString("o_code", config.getOcodeLockscreen()).commit();
            return config.getOcodeLockscreen();
        } else {
            Log.d(TAG, "=> Not a special Partner, Returning default o code");
            // In this case nothing is written to "o_code_override".
            return "APN11681";
        }
    }

}
