/*
 * Zooms in by 1.5 per click, only while the activity's zoomSteps is below 4; four steps from zero
 * reach 1.5^4 ≈ 5.06.
 */
package com.evririo.lockscreen.background;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {

	final BackgroundPickerActivity activity;

	ZoomInClickListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.zoomSteps < 4.0f) {
			activity.imageView.zoom(1.5f);
			++activity.zoomSteps;
		}
	}
}
