/*
 * Drives repeated resize clicks. A message with what 0 and a View in obj performs one click on the
 * ResizeButtonListener and asks it to schedule the next repeat. Other message codes are ignored.
 */
package com.evririo.lockscreen.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WidgetClickHandler extends Handler {
	final WidgetSettingActivity.WidgetSizeAdapter.ResizeButtonListener itemAction;

	WidgetClickHandler(final WidgetSettingActivity.WidgetSizeAdapter.ResizeButtonListener itemAction) {
		this.itemAction = itemAction;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			View view = (View) msg.obj;
			itemAction.onClick(view);
			itemAction.scheduleRepeat(view);
		}
	}
}
