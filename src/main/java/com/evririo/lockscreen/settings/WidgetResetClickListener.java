/*
 * Calls resetSize on every widget, reloads the activity's size values, refreshes the list and
 * reports "Reset" to analytics.
 */
package com.evririo.lockscreen.settings;

import android.view.View;
import android.widget.ArrayAdapter;

import com.evririo.lockscreen.searchwidget.BaseWidget;

class WidgetResetClickListener implements View.OnClickListener {
	final ArrayAdapter adapter;
	final WidgetSettingActivity widgetActivity;

	WidgetResetClickListener(final WidgetSettingActivity activity, final ArrayAdapter adapter) {
		widgetActivity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		for (BaseWidget widget : widgetActivity.widgetList)
		{
			widget.resetSize();
		}
		// Sizes are read after all resets, so the adapter shows the values the resets left.
		widgetActivity.readWidgetSizes();
		adapter.notifyDataSetChanged();

		widgetActivity.statistics.trackWidgetSizes("Reset");
	}
}
