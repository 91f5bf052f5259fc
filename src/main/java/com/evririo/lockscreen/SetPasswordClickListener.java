/*
 * Opens the system screen for setting a new device password, then reports the click to the
 * activity's statistics.
 */
package com.evririo.lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.preference.Preference;

class SetPasswordClickListener implements Preference.OnPreferenceClickListener {

    /** Referenced activity instance. */
    final PreferencesActivity activity;

    SetPasswordClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(
                DevicePolicyManager.ACTION_SET_NEW_PASSWORD));

        // Runs only if startActivity returns; if no activity handles the intent,
        // ActivityNotFoundException propagates and nothing is reported.
        activity.statistics.reportSetPasswordClicked();

        return true;
    }
}
