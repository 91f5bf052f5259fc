/*
 * Turns down, move and up touches on the saturation/value square into saturation and value,
 * clamped to the square's bounds. It then moves the target and refreshes the preview swatch.
 */
package com.evririo.lockscreen.settings.views;

import android.view.MotionEvent;
import android.view.View;

class SatValTouchListener implements View.OnTouchListener {
	final ColorPickerPreference preference;

	SatValTouchListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;

		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			if (x < 0.f)
				x = 0.f;
			if (x > preference.viewSatVal.getMeasuredWidth())
				x = preference.viewSatVal.getMeasuredWidth();
			if (y < 0.f)
				y = 0.f;
			if (y > preference.viewSatVal.getMeasuredHeight())
				y = preference.viewSatVal.getMeasuredHeight();

			// Saturation is x over the width and value is one minus y over the height: on a 200 ×
			// 200 square, x = 50 and y = 50 give sat 0.25 and val 0.75.
			preference.setSat(1.f / preference.viewSatVal.getMeasuredWidth() * x);
			preference.setVal(1.f - 1.f / preference.viewSatVal.getMeasuredHeight()
					* y);

			// update view
			preference.moveTarget();
			preference.viewNewColor.setBackgroundColor(preference.getColor());

			result = true;
		}

		return result;
	}

}
