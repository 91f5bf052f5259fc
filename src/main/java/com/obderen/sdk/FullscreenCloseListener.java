/*
 * Click listener that finishes the full-screen app wall activity passed at construction, whichever
 * view was clicked.
 */
package com.obderen.sdk;

import android.view.View;

class FullscreenCloseListener implements View.OnClickListener {

	final DisplayFullscreenAppWallActivity owner;
	
	FullscreenCloseListener (DisplayFullscreenAppWallActivity activity) {
		this.owner = activity;
	}
	
	@Override
	public void onClick(View v) {
		owner.finish();
	}
}
