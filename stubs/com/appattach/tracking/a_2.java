package com.appattach.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the AppAttach install-tracking SDK (obfuscated class a_2), which no registry
 * serves. It keeps only what the app's calls need: an OEM id that a device preload may have
 * stored under key {@link #a} in the SDK's own preferences (none on a plain device), and a count
 * of each event reported while tracking is enabled. Nothing is sent anywhere.
 */
public class a_2 {
    /** Preference key of the OEM (attach) id. */
    public static final String a = "attach_id";
    /** Install event. */
    public static final String b = "Install";
    /** App-open event. */
    public static final String c = "AppOpen";
    /** Launch event. */
    public static final String d = "Launch";

    private static final String PREFS = "com.appattach.tracking";
    private static SharedPreferences prefs;
    private static boolean enabled;

    /** Initialises the SDK with the application's context. */
    public static synchronized void a(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The OEM id, or null when the device has none. */
    public static synchronized String a() {
        return prefs == null ? null : prefs.getString(a, null);
    }

    /** Reports an event; counted only while tracking is enabled. */
    public static synchronized void a(String event) {
        if (!enabled || prefs == null) {
            return;
        }
        final String key = "event." + event;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
        Log.d("AppAttach", "event " + event);
    }

    /** Switches tracking on or off. */
    public static synchronized void a(boolean enable) {
        enabled = enable;
    }
}
