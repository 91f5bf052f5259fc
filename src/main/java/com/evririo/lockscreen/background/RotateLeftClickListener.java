/*
 * Rotates the picker's image a quarter turn counterclockwise on click; the view then refits the
 * image.
 */
package com.evririo.lockscreen.background;

import android.view.View;

class RotateLeftClickListener implements View.OnClickListener {

	final BackgroundPickerActivity activity;

	RotateLeftClickListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.imageView.rotate(-90);
	}
}
