/*
 * On a click, sets the summary of a separate preference, given at construction, to the build date
 * the activity returns.
 */
package com.evririo.lockscreen;

import android.content.pm.PackageManager;
import android.preference.Preference;

class SummaryUpdateClickListener implements Preference.OnPreferenceClickListener {
    /** Referenced activity instance. */
    final PreferencesActivity activity;
    /** Summary preference instance to edit. */
    final Preference summaryPreference;

    SummaryUpdateClickListener(PreferencesActivity activity,
            Preference summaryPreference) {
        this.activity = activity;
        this.summaryPreference = summaryPreference;
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        try {
            summaryPreference.setSummary(activity.getBuildDate());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
