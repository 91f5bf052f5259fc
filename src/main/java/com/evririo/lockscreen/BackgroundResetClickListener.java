/*
 * Reports a widgets-setup click to the activity's statistics and consumes the click; no preference
 * value or other state is changed here.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class BackgroundResetClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    BackgroundResetClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        activity.statistics.reportWidgetsSetupClicked();

        return true;
    }
}
