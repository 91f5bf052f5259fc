/*
 * Connects a view to a TouchGestureController and shows pressed state through delayed handler
 * messages. Events enter through dispatchTouchEvent. They go straight to the gesture controller
 * or, for a ViewGroup, through a TouchDispatcher that tries children first and uses the gesture
 * controller as the fallback. The gesture controller reports onPress and onRelease back here, and
 * these schedule PRESS_ON or PRESS_OFF 150 ms later. releaseScheduled, shared with
 * PressStateHandler, decides whether a consumed event clears the pressed state at once.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.GestureHost;
import com.evririo.lockscreen.ui.gesture.PressListener;
import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.gesture.TouchGestureController;

public class TouchController<ParentType extends View & GestureHost<View>> implements PressListener {

	static final int						PRESS_ON			= 1;
	static final int						PRESS_OFF			= 2;

	View									view;
	private Handler							mHandler;
	private TouchDispatcher					groupDispatcher;
	private GestureController<View>			gestureController;
	boolean									releaseScheduled	= false;

	public TouchController(final View view) {
		this.view = view;
		final Context context = view.getContext();
		// Using the main looper makes setPressed run on the UI thread, whichever thread posts the
		// message.
		mHandler = new PressStateHandler(this, context.getMainLooper());
		gestureController = new TouchGestureController<View>(context, view);
		if (view instanceof ViewGroup) {
			groupDispatcher = new TouchDispatcher((ViewGroup) view, gestureController);
		}
		gestureController.setPressListener(this);
	}

	static final SelectionListener<View> wrapClickListener(final View.OnClickListener l) {
		return l == null ? null : new ClickListenerWrapper(l);
	}

	/**
	 * Drops any pending PRESS_ON so a delayed press cannot land after this point, then queues
	 * PRESS_OFF without delay.
	 */
	private void resetPressState() {
		mHandler.removeMessages(PRESS_ON);
		mHandler.sendMessage(mHandler.obtainMessage(PRESS_OFF));
	}

	public boolean dispatchTouchEvent(final MotionEvent event) {
		boolean result;
		if (groupDispatcher == null) {
			result = gestureController.onTouchEvent2(event);
		} else {
			result = groupDispatcher.onTouchEvent2(event);
		}

		// if no release is scheduled and the event was consumed -> we have to release
		if (result && !releaseScheduled) {
			resetPressState();
		}
		return result;
	}

	public void cancel() {
		if (groupDispatcher == null) {
			gestureController.cancel();
		} else {
			groupDispatcher.cancel();
		}
		releaseScheduled = false;
		resetPressState();
	}

	@Override
	public void onPress() {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(PRESS_ON), 150L);
		releaseScheduled = false;
	}

	@Override
	public void onRelease() {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(PRESS_OFF), 150L);
		// The flag stops dispatchTouchEvent from clearing the pressed state early;
		// PressStateHandler resets it when PRESS_OFF runs.
		releaseScheduled = true;
	}

	/**
	 * @return gestureController
	 */
	public GestureController<View> getGestureController() {
		return gestureController;
	}

}
