/*
 * Holds the scroll bounds and an overscroll allowance, and animates a scroll position back inside
 * the bounds with a 500 ms tween. startFling records how far the position lies past a bound, and
 * each advance shrinks that distance by the tween's progress; a position already within the bounds
 * ends the tween at once.
 */
package com.evririo.lockscreen.ui.listpager;

import com.evririo.lockscreen.ui.slider.Tween;

public class ScrollPosition {
	private Tween animator = null;
	/**
	 * Overscroll allowance in pixels, read directly by ScrollingContainerView.
	 */
	int offset = 0;
	private int distance = 0;
	private int min;
	private int max;
	private int current;
	{
		animator = new Tween();
		animator.setDuration(500);
	}
	public boolean isOutOfBounds(int start) {
		return start < min || start > max;
	}
	public boolean isOverscrolled(int start) {
		// Overscroll counts only past half the allowance; with allowance 400 and min 0, start -250
		// is overscrolled and -150 is not.
		return start + offset / 2 < min || start - offset / 2 > max;
	}
	public void startFling(int finish) {
		animator.start();
		distance = finish;
		current = finish;
		// Distance beyond the upper bound is measured from that bound
		if (finish > max) {
			// Example: max 1000 and finish 1200 give distance 200, so advance returns 1000 + (1 -
			// progress) * 200. Below min the raw value is kept, which equals the overshoot when
			// min is 0.
			distance -= max;
		}
	}

	/**
	 * Bounds target scroll value inside [min - offset, max + offset]
	 */
	public int clampTarget(int newScroll) {
		if (newScroll < min - offset) {
			newScroll = min - offset;
		} else if (newScroll > max + offset) {
			newScroll = max + offset;
		}
		return newScroll;
	}

	public void scrollIfIdle(int start) {
		if (!animator.isRunning()) {
			startFling(start);
		}
	}

	public void setOffset(int value) {
		offset = value;
	}

	public void finish() {
		animator.finish();
	}

	public boolean isAnimating() {
		return animator.isRunning();
	}

	public int advance() {
		float progress = animator.getProgress();
		// Once progress reaches 1 the result lands exactly on the bound, and the next call ends
		// the tween through the else branch.
		if (current < min) {
			current = (int) (min + (1 - progress) * distance);
		} else if (current > max) {
			current = max + (int) ((1 - progress) * distance);
		} else {
			animator.finish();
		}
		return current;
	}

	public void setBounds(int left, int right) {
		min = left;
		max = right;
	}
}
