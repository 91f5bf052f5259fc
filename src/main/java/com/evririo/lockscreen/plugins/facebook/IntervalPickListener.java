/*
 * Handles a choice in the update-interval dialog. The picked index selects a value from intervals,
 * which is saved to the settings preferences, shown in the interval text (for example "15 m"), and
 * followed by rescheduling the Facebook update.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

class IntervalPickListener implements DialogInterface.OnClickListener {

	final FacebookSettingsActivity settingsActivity;
	final int[] intervals;

	IntervalPickListener(final FacebookSettingsActivity settingsActivity, final int[] intervals) {
		this.settingsActivity = settingsActivity;
		this.intervals = intervals;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = settingsActivity.preferences.edit();
		editor.putInt(settingsActivity.getApplicationContext().getString(
							R.string.facebook_update_interval_key), intervals[which]);
		// commit writes synchronously, so the new interval is already stored when the reschedule
		// below runs.
		editor.commit();
		settingsActivity.intervalText.setText(intervals[which] + " m");
		LockscreenApp.getInstance().scheduleFacebookUpdate();
	}
}
