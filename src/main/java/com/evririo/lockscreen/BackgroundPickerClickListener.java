/*
 * Reports the click to the activity's statistics, then opens BackgroundPickerActivity for a
 * result.
 */
package com.evririo.lockscreen;

import android.content.Intent;
import android.preference.Preference;

import com.evririo.lockscreen.background.BackgroundPickerActivity;
import com.evririo.lockscreen.lib.R;

class BackgroundPickerClickListener implements Preference.OnPreferenceClickListener {

    /** Referenced activity instance. */
    final PreferencesActivity activity;

    BackgroundPickerClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onPreferenceClick(Preference preference) {
        activity.statistics.reportBackgroundPickerClicked();

        Intent intent = new Intent();
        intent.setClass(activity, BackgroundPickerActivity.class);
        // The picked result comes back to the activity's onActivityResult under the request code
        // R.id.pick_custom_background, so that handler has to check for this same code.
        activity.startActivityForResult(intent, R.id.pick_custom_background);

        return true;
    }
}
