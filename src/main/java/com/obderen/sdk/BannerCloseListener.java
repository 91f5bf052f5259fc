/*
 * Click listener that closes the banner activity given at construction, whichever view was
 * clicked.
 */
package com.obderen.sdk;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {

	final DisplayBannerActivity activity;
	
	BannerCloseListener(DisplayBannerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
