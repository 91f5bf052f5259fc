/*
 * Closes the background picker activity on click; the clicked view is not used.
 */
package com.evririo.lockscreen.background;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final BackgroundPickerActivity activity;

	FinishClickListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
