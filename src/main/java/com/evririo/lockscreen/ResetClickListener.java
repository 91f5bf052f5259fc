/*
 * Reports an advanced-settings click to the activity's statistics and consumes the click; nothing
 * else is done on the click.
 */
package com.evririo.lockscreen;

import android.preference.Preference;

class ResetClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;

    ResetClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {

        activity.statistics.reportAdvancedSettingsClicked();

        return true;
    }
}
