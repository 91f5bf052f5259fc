/*
 * Puts static calls on a_2 behind a lazily created singleton for the whole process. The
 * constructor hands the context to a_2 once, and each later method forwards its argument or result
 * unchanged.
 */
package com.seldedex.lockscreen;

import android.content.Context;
import android.util.Log;

import com.appattach.tracking.a_2;

public class AppAttachTracker {
    private static final String TAG = AppAttachTracker.class.getSimpleName();
    public static final String INSTALL_EVENT = a_2.b;
    public static final String APP_OPEN_EVENT = a_2.c;
    public static final String LAUNCH_EVENT = a_2.d;
    public static final String ATTACH_KEY = a_2.a;
    private static AppAttachTracker instance = null;
    private AppAttachTracker(Context context) {
        a_2.a(context);
    }

    /**
     * Synchronized so that concurrent first calls build one instance; any context passed after the
     * first call is ignored.
     */
    public static synchronized AppAttachTracker getInstance(Context context) {
        if(instance == null) {
            instance = new AppAttachTracker(context);
        }

        return instance;
    }

    public String getOemId() {
        return a_2.a();
    }

    public void trackEvent(String event) {
        Log.d(TAG, "=> AppAttach Event: "+ event);
        a_2.a(event);
    }

    public void setTrackingEnabled(boolean enabled) {
        a_2.a(enabled);
    }

}
