/*
 * Attached to the top control bar's animator, it makes the bar visible when a fade-in starts and
 * sets it GONE when a fade-out ends. It reads the owner's visible flag to tell which direction is
 * running.
 */
package com.evririo.lockscreen.background;

import android.animation.Animator;
import android.view.View;

class VisibilityAnimatorListener implements Animator.AnimatorListener {

	final ControlsVisibilityListener owner;

	VisibilityAnimatorListener(ControlsVisibilityListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// do nothing
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!owner.visible) // hiding
			owner.activity.topControls.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		// do nothing
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if (owner.visible) // becoming visible
			owner.activity.topControls.setVisibility(View.VISIBLE);
	}
}
