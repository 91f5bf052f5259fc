package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stand-in for Google's GCM helper library (gcm.jar, not served by any registry): the members the
 * app calls, under the names its build used. Registration asks Google's GCM service on the device;
 * its answer comes back as a REGISTRATION broadcast to {@link GCMBroadcastReceiver}.
 */
public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";
    static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    /** Asks the GCM service for a registration id. */
    public static void a(Context context) {
        final Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(intent);
    }

    /** Whether the app server has this device's registration. */
    public static boolean h(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** The registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
