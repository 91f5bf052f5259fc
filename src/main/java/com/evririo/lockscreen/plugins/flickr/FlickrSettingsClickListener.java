/*
 * Opens the refresh dialog of the settings activity it wraps when its view is clicked.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.view.View;

class FlickrSettingsClickListener implements View.OnClickListener {
	final FlickrSettingsActivity mSettingsActivity;

	/**
	 * @param settingsActivity
	 *            A wrapping Flickr plugin settings activity
	 */
	FlickrSettingsClickListener(FlickrSettingsActivity settingsActivity) {
		mSettingsActivity = settingsActivity;
	}

	@Override
	public void onClick(View v) {
		mSettingsActivity.showRefreshDialog();
	}
}
