/*
 * When the password toggle changes, reports the new value, then tears down the locker, restarts
 * the service and relaunches the locker.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class PasswordChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    PasswordChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportPasswordChanged(isChecked);

        // recreate the locker and restart the service after the change
        LockerActivity.destroyInstance();
        // The service restart uses the application context, so it does not depend on this settings
        // activity. The locker relaunch comes last, after the old instance is gone and the service
        // is back.
        LockscreenApp.restartService(activity.getApplicationContext());

        LockerActivity.relaunch();

        return true;
    }
}
