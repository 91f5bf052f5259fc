package com.evririo.lockscreen;

import com.evririo.lockscreen.gcm.GcmHelper;
import com.google.android.gcm.GCMRegistrar;

/**
 * Calls the GCM registrar unless the helper check passes for the package.
 */
/* package */ class RegistrationTask implements Runnable {
    /**
     * There is no constructor, so both fields must be set before run.
     */
    String packageName;
    LockscreenApp appState;

    @Override public void run() {
        final boolean registered = GcmHelper.isRegistered(appState.mApplicationContext, packageName);
        // a is called only when the helper reports the package as not registered.
        if (!registered) {
            GCMRegistrar.a(appState.mApplicationContext);
        }
    }

}
