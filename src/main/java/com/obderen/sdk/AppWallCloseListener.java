/*
 * Closes the wall activity it was built with when the view it is attached to is clicked.
 */
package com.obderen.sdk;

import android.view.View;

class AppWallCloseListener implements View.OnClickListener {
	final DisplayAppWallActivity	activity;
	
	AppWallCloseListener(DisplayAppWallActivity newActivity) {
		activity = newActivity;
	}
	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
