package com.evririo.lockscreen.launcher2;

import android.app.Activity;

/**
 * After a messaging app is launched from the panel, the lock screen steps aside for it.
 */
final class LaunchHelper {

    private LaunchHelper() {
    }

    static void onAppLaunched(Activity activity) {
        activity.finish();
    }
}
