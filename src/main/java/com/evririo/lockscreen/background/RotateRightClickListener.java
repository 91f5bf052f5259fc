/*
 * Rotates the picker's image a quarter turn clockwise on click; the view then refits the image.
 */
package com.evririo.lockscreen.background;

import android.view.View;

class RotateRightClickListener implements View.OnClickListener {

	final BackgroundPickerActivity activity;

	RotateRightClickListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.imageView.rotate(90);
	}
}
