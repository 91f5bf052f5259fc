/*
 * Splits a view group's touch stream between its touch-handling children and a fallback handler.
 * On a down event, every TouchHandler child under the touch gets a copy of the event in its own
 * coordinates and is remembered as a candidate. On the first move or up that follows, the first
 * candidate that consumes the event becomes the active target; if none does, the fallback becomes
 * the target when it consumes the event. The other candidates are then cancelled, and so is the
 * fallback when a child wins. Later events go only to that target, and any other action cancels
 * everything.
 */
package com.evririo.lockscreen.ui.viewWithTouch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.ui.gesture.TouchHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches touch events of a view group to its touch-handling children, falling back to the group's own handler.
 */
class TouchDispatcher implements TouchHandler {
	private ViewGroup		group;
	private TouchHandler	fallback	= null;

	private List<View>		candidates	= new ArrayList<View>();

	/**
	 * The handler that receives the rest of the gesture. It is null between gestures and until the
	 * first move or up selects one.
	 */
	private TouchHandler	activeTarget	= null;

	public TouchDispatcher(final ViewGroup group, final TouchHandler handler) {
		this.group = group;
		this.fallback = handler;
	}

	/**
	 * Returns the first candidate, in list order, that consumes the event translated into its
	 * coordinates, or null if none does.
	 */
	private TouchHandler findTouchedChild(final List<View> targets, final MotionEvent event) {
		final float touchX = event.getX();
		final float touchY = event.getY();
		for (final View view : targets) {
			final TouchHandler h = (TouchHandler) view;
			final float x0 = view.getLeft(); // TODO: this fails on compound nesting, need to walk up to the group
												// itself
			final float y0 = view.getTop();
			final MotionEvent copy = MotionEvent.obtain(event);
			copy.setLocation(touchX - x0, touchY - y0);
			if (h.onTouchEvent2(copy)) {
				copy.recycle();
				return h;
			}
			copy.recycle();
		}
		return null;
	}

	private void cancelFallback() {
		if (fallback != null) {
			fallback.cancel();
		}
	}

	/**
	 * @param event (down event)
	 */
	private boolean dispatchDown(final MotionEvent event) {
		boolean result = false;
		final float touchX = event.getX();
		final float touchY = event.getY();
		candidates.clear();
		for (int i = 0; i < group.getChildCount(); ++i) {
			final View child = group.getChildAt(i);
			if (child instanceof TouchHandler) {
				final float x0 = child.getLeft();
				final float y0 = child.getTop();
				final float x1 = x0 + child.getWidth();
				final float y1 = y0 + child.getHeight();
				// The bounds are exclusive. For a child at left 10 with width 50, x must lie
				// strictly between 10 and 60, and a touch at x = 30 reaches the child as 20.
				if (touchX > x0 && touchX < x1 &&
						touchY > y0 && touchY < y1) {
					final MotionEvent copy = MotionEvent.obtain(event);
					copy.setLocation(touchX - x0, touchY - y0);
					result |= ((TouchHandler) child).onTouchEvent2(copy);
					copy.recycle();
					// Every child that was hit becomes a candidate, whether or not it consumed the
					// down event.
					candidates.add(child);
				}
			}
		}
		return result;
	}

	private boolean dispatchToFallback(final MotionEvent event) {
		return fallback == null ? false : fallback.onTouchEvent2(event);
	}

	private void cancelOthers(final List<View> except) {
		for (final View view : except) {
			if (view != activeTarget) {
				((TouchHandler) view).cancel();
			}
		}
	}

	@Override
	public boolean onTouchEvent2(final MotionEvent event) {
		boolean result = true;
		// Masked pointer actions and ACTION_CANCEL never match these cases, so they reach the
		// default branch and end the gesture.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				result = dispatchDown(event);
				if (!result) { // also send to fallback for future activeTarget
					result = dispatchToFallback(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				if (activeTarget != null) {
					result = activeTarget.onTouchEvent2(event);
					if (MotionEvent.ACTION_UP == event.getAction()) {
						activeTarget = null;
					}
				} else {
					activeTarget = findTouchedChild(candidates, event);
					if (activeTarget == null) {
						result = dispatchToFallback(event);
						if (result) { // newly activated fallback
							activeTarget = fallback;
						}
					} else {
						cancelFallback(); // just in case
					}
					if (activeTarget != null) {
						cancelOthers(candidates); // just in case
					}
					// Moves and ups count as consumed only when some target was found.
					result = activeTarget != null ? true : false;
					if (MotionEvent.ACTION_UP == event.getAction()) {
						activeTarget = null;
					}
				}
				break;
			default: // cancel and fail
				cancel();
				result = false;
				break;
		}
		return result;
	}

	@Override
	public void cancel() {
		// activeTarget is cleared first so that cancelOthers excludes no candidate and cancels all
		// of them.
		activeTarget = null;
		cancelOthers(candidates);
		cancelFallback();
	}
}
