/*
 * Applies the update interval picked in the settings dialog: the value is saved in preferences,
 * shown in the activity's interval text, and the Twitter update is rescheduled.
 */
package com.evririo.lockscreen.plugins.twitter;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

class UpdateIntervalDialogListener implements DialogInterface.OnClickListener {
    final TwitterSettingsActivity activity;
    final int[] intervalValues;

    UpdateIntervalDialogListener(final TwitterSettingsActivity act, final int[] intervalValues) {
        this.activity = act;
        this.intervalValues = intervalValues;
        }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final SharedPreferences.Editor ed = activity.prefs.edit();
        // which indexes intervalValues, so the array must follow the dialog's item order; an index
        // past its end throws.
        ed.putInt(
                activity.getApplicationContext().getString(R.string.twitter_update_interval_key),
                intervalValues[which]);
        ed.commit();
        activity.intervalText.setText(Integer.toString(intervalValues[which]));
        // Rescheduling comes after commit, so the new interval is already stored.
        LockscreenApp.getInstance().scheduleTwitterUpdate();
        }
}
