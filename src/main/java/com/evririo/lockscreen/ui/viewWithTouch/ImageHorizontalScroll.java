/*
 * A HorizontalScrollView whose scrolling comes from its own gesture controller instead of the
 * framework's. Touches go through a TouchController, the gesture controller is limited to
 * horizontal gestures, and each reported scroll distance moves the content with scrollBy. The
 * fling and press callbacks do nothing, so the content stops moving when the finger lifts.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.evririo.lockscreen.ui.gesture.GestureController;
import com.evririo.lockscreen.ui.gesture.GestureHost;
import com.evririo.lockscreen.ui.gesture.ScrollListener;

public class ImageHorizontalScroll extends HorizontalScrollView implements GestureHost<View>, ScrollListener {

	private TouchController<ImageHorizontalScroll>	touchController;

	public ImageHorizontalScroll(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageHorizontalScroll(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageHorizontalScroll(final Context context) {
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
		touchController = new TouchController<ImageHorizontalScroll>(this);
		GestureController<View> controller = touchController.getGestureController();
		controller.setDirection(GestureController.Direction.HORIZONTAL);
		controller.setScrollListener(this);
	}

	@Override
	public void onScroll(final int distance) {
		// scrollBy adds to the current scroll offset, and HorizontalScrollView clamps the result
		// to the content width. A distance of 30 shifts the view 30 pixels further right unless it
		// is already at the end.
		super.scrollBy(distance, 0);

	}

	@Override
	public void onFling(final int dX, final int dY, final int velocityX, final int velocityY) {
	}

	@Override
	public void onPress() {
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return onTouchEvent2(event);
	}
}
