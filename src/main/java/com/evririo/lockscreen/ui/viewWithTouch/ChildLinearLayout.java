/*
 * A LinearLayout whose touch events pass through a TouchController. Because this view is a
 * ViewGroup, the controller offers events to touch-handling children before the layout's own
 * gesture controller. setOnClickListener turns a click listener into the gesture controller's
 * selection listener instead of registering it with the framework.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.GestureHost;

public class ChildLinearLayout extends LinearLayout implements GestureHost<View> {

	private TouchController<ChildLinearLayout>	touchController;

	/**
	 * The three-argument LinearLayout constructor exists only from API 11, hence the target
	 * annotation.
	 */
	@TargetApi(11)
	public ChildLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChildLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChildLinearLayout(final Context context) {
		super(context);
		init();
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

	public void init() {
		// All constructors call this. setOnClickListener calls it too, as the super constructor may
		// call that first.
		if (touchController == null) {
			touchController = new TouchController<ChildLinearLayout>(this);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return onTouchEvent2(event);
	}

	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		init();
		// wrapClickListener returns null for a null listener, which clears the selection listener.
		// Otherwise a ClickListenerWrapper passes the selected object to the listener.
		touchController.getGestureController().setSelectionListener(TouchController.wrapClickListener(l));
	}

}
