/*
 * A FrameLayout that routes its touch events through a TouchController. Because this view is a
 * ViewGroup, the controller offers events to touch-handling children first and falls back to this
 * layout's own gesture controller. The framework does not deliver clicks: setOnClickListener
 * installs the listener as the gesture controller's selection listener instead.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.GestureHost;

public class ChildFrameLayout extends FrameLayout implements GestureHost<View> {

	private TouchController<ChildFrameLayout>	touchController;

	public ChildFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChildFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChildFrameLayout(final Context context) {
		super(context);
		init();
	}

	private void init() {
		// All constructors call this. setOnClickListener calls it too, as the super constructor may
		// call that first.
		if (touchController == null) {
			touchController = new TouchController<ChildFrameLayout>(this);
		}
	}

	@Override
	public boolean onTouchEvent2(final MotionEvent event) {
		return touchController.dispatchTouchEvent(event);
	}

	@Override
	public void cancel() {
		touchController.cancel();
	}

	@Override
	public GestureController<View> getGestureController() {
		return touchController.getGestureController();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return onTouchEvent2(event);
	}

	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		init();
		// The listener is wrapped in FrameClickWrapper and receives whatever object the gesture
		// controller reports as selected. Passing null removes the selection listener.
		touchController.getGestureController().setSelectionListener(l == null ? null : new FrameClickWrapper(this, l));
	}

}
