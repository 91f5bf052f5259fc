/*
 * On a tap, records a rating event for this app with RatingManager, passing its package name, app
 * name and the activity. It then reports a theme "load more" event to analytics and opens a market
 * search for a fixed query through the theme activity.
 */
package com.evririo.lockscreen.settings;

import android.view.View;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.rating.RatingManager;
import com.evririo.lockscreen.statistics.AnalyticsTracker;

class RateThemeClickListener implements View.OnClickListener {
	final AnalyticsTracker statistics;
	final ThemeSettingsActivity themeActivity;

	RateThemeClickListener(final ThemeSettingsActivity activity, final AnalyticsTracker statistics) {
		this.themeActivity = activity;
		this.statistics = statistics;
	}

	@Override
	public void onClick(View v) {
		RatingManager.getInstance(themeActivity.getApplicationContext()).addEvent(themeActivity.getPackageName(), themeActivity.getString(R.string.app_name), 3, themeActivity);
		statistics.trackThemeLoadMore();
		themeActivity.openMarketSearch("com.seldedex.lockscreen.theme");			
	}
}
