/*
 * Adapts a click listener for ChildFrameLayout to a SelectionListener. onClick receives the
 * selected object cast to View, not necessarily the frame itself, and a selection that is not a
 * View throws ClassCastException.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.view.View;

import com.evririo.lockscreen.ui.gesture.SelectionListener;

class FrameClickWrapper implements SelectionListener<View> {
	final ChildFrameLayout			frame;
	final View.OnClickListener	listener;

	FrameClickWrapper(final ChildFrameLayout frame, final View.OnClickListener listener) {
		this.frame = frame;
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
