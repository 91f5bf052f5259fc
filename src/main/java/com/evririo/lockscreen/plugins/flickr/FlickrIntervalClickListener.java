/*
 * Stores the refresh interval the user picks in a dialog, shows it on the settings screen and
 * reschedules Flickr updates.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;

class FlickrIntervalClickListener implements DialogInterface.OnClickListener {
	final FlickrSettingsActivity mSettingsActivity;
	final int[] mIntervals;

	/**
	 * @param settingsActivity
	 *            A wrapping Flickr plugin settings activity
	 */
	FlickrIntervalClickListener(FlickrSettingsActivity settingsActivity,
			int[] intervals) {
		mSettingsActivity = settingsActivity;
		mIntervals = intervals;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = mSettingsActivity.sharedPreferences
				.edit();
		// which is the index of the chosen dialog item, so mIntervals must list its values in the
		// same order as the dialog items; for example, which 2 stores mIntervals[2].
		editor.putInt(mSettingsActivity.getApplicationContext().getString(
				R.string.flickr_update_interval_key), mIntervals[which]);
		// commit writes synchronously, so the new interval is already stored when
		// scheduleFlickrUpdate runs.
		editor.commit();
		mSettingsActivity.intervalText.setText(Integer
				.toString(mIntervals[which]));
		LockscreenApp.getInstance().scheduleFlickrUpdate();
	}
}
