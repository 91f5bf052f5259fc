/*
 * A Button whose touch handling is replaced by a TouchController. onTouchEvent hands every event
 * to the controller, and cancel and getGestureController delegate to it, so clicks and pressed
 * state come from the gesture controller rather than from Button's own logic.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.GestureHost;

public class ChildButtonView extends Button implements GestureHost<View> {

	private TouchController<ChildButtonView>	touchController;

	@TargetApi(11)
	public ChildButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChildButtonView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChildButtonView(final Context context) {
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

	/**
	 * Unlike the layout classes, this creates a new controller on every call without a null check,
	 * replacing any earlier controller and its gesture controller.
	 */
	public void init() {
		touchController = new TouchController<ChildButtonView>(this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return onTouchEvent2(event);
	}
}
