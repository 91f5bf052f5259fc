/*
 * Shows or hides the picker's top and bottom control bars when the fullscreen state changes. On
 * API 18 and up the bottom bar slides down by its own height and the top bar fades, while a
 * VisibilityAnimatorListener reads the visible flag to set the top bar VISIBLE or GONE around the
 * fade. Older versions just toggle visibility.
 */
package com.evririo.lockscreen.background;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class ControlsVisibilityListener implements FullscreenController.VisibilityListener {

	private int bottomBarHeight;
	private int topBarHeight;
	private int animationDuration;
	/**
	 * Read by VisibilityAnimatorListener, so it is set before any animation is started.
	 */
	boolean visible;
	
	final BackgroundPickerActivity activity;
	
	ControlsVisibilityListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onVisibilityChanged(boolean visible) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			
			this.visible = visible;
			
			// Heights are cached only once they are non-zero, so a bar not yet laid out is
			// measured again on the next call.
			if (bottomBarHeight == 0)
				bottomBarHeight = activity.bottomControls.getHeight();
			
			if (topBarHeight == 0)
				topBarHeight = activity.topControls.getHeight();
			
			if (animationDuration == 0) {
				animationDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
				// The duration doubles as a first-call flag, so the animator listener is attached
				// only once.
				activity.topControls.animate().setListener(new VisibilityAnimatorListener(this));
			}
			
			activity.bottomControls
			.animate()
			.translationY(visible ? 0 : bottomBarHeight)
			.setDuration(animationDuration);
			
			activity.topControls
			.animate()
			.alpha(visible ? 1 : 0)
			.setDuration(animationDuration);
						
		} else {
			activity.bottomControls.setVisibility(visible ? View.VISIBLE : View.GONE);
			activity.topControls.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
