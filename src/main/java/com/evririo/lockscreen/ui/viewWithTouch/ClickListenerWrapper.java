/*
 * Adapts a View.OnClickListener to a SelectionListener. onSelect casts the selected object to
 * View, which throws ClassCastException for anything else, and passes it to onClick.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.view.View;

import com.evririo.lockscreen.ui.gesture.SelectionListener;

final class ClickListenerWrapper implements SelectionListener<View> {
	final View.OnClickListener	listener;

	ClickListenerWrapper(final View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSelect(final Object selected) {
		// assume View
		onClick((View) selected);
	}

	public void onClick(final View clickedObject) {
		listener.onClick(clickedObject);
	}
}
