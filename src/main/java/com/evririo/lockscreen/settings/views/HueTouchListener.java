/*
 * Turns down, move and up touches on the hue strip into a hue. It stores the hue in the
 * preference, then updates the square's hue, the cursor and the preview swatch.
 */
package com.evririo.lockscreen.settings.views;

import android.view.MotionEvent;
import android.view.View;

class HueTouchListener implements View.OnTouchListener {
	final ColorPickerPreference preference;

	HueTouchListener(ColorPickerPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;

		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			float y = event.getY();
			if (y < 0.f)
				y = 0.f;
			if (y > preference.viewHue.getMeasuredHeight())
				y = preference.viewHue.getMeasuredHeight() - 0.001f; // to avoid
																		// looping
																		// from
																		// end
																		// to
																		// start.
			float hue = 360.f - 360.f / preference.viewHue.getMeasuredHeight()
					* y;
			if (hue == 360.f)
				hue = 0.f;
			preference.setHue(hue);

			// update view
			preference.viewSatVal.setHue(preference.getHue());
			preference.moveCursor();
			preference.viewNewColor.setBackgroundColor(preference.getColor());

			result = true;
		}

		return result;
	}
}
