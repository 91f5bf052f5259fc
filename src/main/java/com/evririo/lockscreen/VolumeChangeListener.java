/*
 * Reports the new checked value of its preference as a switch-direction change and accepts the
 * change without any other action.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class VolumeChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    VolumeChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportSwitchDirectionChanged(isChecked);

        return true;
    }
}
