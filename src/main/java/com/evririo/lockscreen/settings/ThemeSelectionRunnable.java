/*
 * Reports the activity's pendingThemePackage to analytics as the current theme. The value is read
 * when run executes, so it is whatever the last theme tap stored.
 */
package com.evririo.lockscreen.settings;

import com.evririo.lockscreen.statistics.AnalyticsTracker;

class ThemeSelectionRunnable implements Runnable {
	final ThemeSettingsActivity themeActivity;

	ThemeSelectionRunnable(final ThemeSettingsActivity activity) {
		this.themeActivity = activity;
	}

	@Override
	public void run() {
		AnalyticsTracker.getInstance(themeActivity.getApplicationContext()).trackSetCurrentTheme(themeActivity.pendingThemePackage);
	}
}
