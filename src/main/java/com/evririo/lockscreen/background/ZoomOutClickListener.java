/*
 * Zooms out by 2/3 per click, undoing one zoom-in step (1.5 × 0.6666667 ≈ 1), only while the
 * activity's zoomSteps is above zero.
 */
package com.evririo.lockscreen.background;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {

	final BackgroundPickerActivity activity;

	ZoomOutClickListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.zoomSteps > 0) {
			activity.imageView.zoom(0.6666667f);
			--activity.zoomSteps;
		}
	}
}
