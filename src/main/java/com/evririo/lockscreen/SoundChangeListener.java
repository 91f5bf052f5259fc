/*
 * Reports the new checked value as a roaming change, then destroys the current LockerActivity
 * instance; unlike the password listener, it neither restarts the service nor relaunches the
 * locker.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class SoundChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    SoundChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportRoamingChanged(isChecked);
        LockerActivity.destroyInstance();
        return true;
    }
}
