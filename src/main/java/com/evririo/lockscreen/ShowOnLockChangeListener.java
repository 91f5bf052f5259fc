/*
 * Reports the new checked value of its preference as a hints change and accepts the change without
 * any other action.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class ShowOnLockChangeListener implements Preference.OnPreferenceChangeListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    ShowOnLockChangeListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        activity.statistics.reportHintsChanged(isChecked);

        return true;
    }
}
