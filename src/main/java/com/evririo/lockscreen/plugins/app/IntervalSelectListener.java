/*
 * Dialog item listener that stores the picked update interval in minutes. It then updates the
 * settings screen's label and asks the application to reschedule updates.
 */
package com.evririo.lockscreen.plugins.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

class IntervalSelectListener implements DialogInterface.OnClickListener {

    final AppSettingsActivity activity;
    final int[] intervals;

    IntervalSelectListener(AppSettingsActivity activity, int[] intervals) {
        this.activity = activity;
        this.intervals = intervals;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {

        SharedPreferences.Editor editor = activity.preferences.edit();
        // The item position indexes the values array; picking item 2 stores intervals[2].
        editor.putInt(activity.getApplicationContext().getString(R.string.app_update_interval_key), intervals[item]);
        // The write is committed synchronously, so the rescheduling below reads the new value.
        editor.commit();
        activity.intervalText.setText(intervals[item] + " m");

        LockscreenApp.getInstance().scheduleAppUpdate();

        }

}
