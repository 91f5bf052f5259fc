/*
 * Places the hue cursor and the saturation/value target after the dialog view's first layout, then
 * unregisters itself so later layouts leave them alone.
 */
package com.evririo.lockscreen.settings.views;

import android.view.View;
import android.view.ViewTreeObserver;

class CursorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ColorPickerPreference preference;
	final View view;

	CursorLayoutListener(ColorPickerPreference preference, View view) {
		this.preference = preference;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		preference.moveCursor();
		preference.moveTarget();

		ViewTreeObserver obs = view.getViewTreeObserver();
		obs.removeGlobalOnLayoutListener(this);
	}
}
