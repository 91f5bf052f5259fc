/*
 * Reports a home-button-settings click to the activity's statistics and consumes the click;
 * nothing else is done on the click.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    ClearCacheClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        activity.statistics.reportHomeButtonSettingsClicked();
        return true;
    }
}
