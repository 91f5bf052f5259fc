/*
 * Commits the chosen sizes: widgetSizes[i] is saved to widgetList.get(i), which is then updated.
 * Both must be in the same order, and widgetList must be at least as long. Each changed widget
 * name is reported, then "Done", and the activity finishes with RESULT_OK.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.view.View;

import com.evririo.lockscreen.searchwidget.BaseWidget;

class WidgetSaveClickListener implements View.OnClickListener {
	final WidgetSettingActivity widgetActivity;

	WidgetSaveClickListener(final WidgetSettingActivity activity) {
		widgetActivity = activity;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < widgetActivity.widgetSizes.length; i++)
		{
			int size = widgetActivity.widgetSizes[i];
			BaseWidget widget = widgetActivity.widgetList.get(i);

			widget.saveSize(size);
			widget.update();
		}

		//Track selected size
		if (widgetActivity.changedWidgetNames.size() != 0)
		{
			for (String widgetName : widgetActivity.changedWidgetNames) {
				widgetActivity.statistics.trackWidgetSizes(widgetName);
			}
		}
		
		widgetActivity.statistics.trackWidgetSizes("Done");
		// The result is set before finish so the caller receives it.
		widgetActivity.setResult(Activity.RESULT_OK);
		widgetActivity.finish();
	}
}
