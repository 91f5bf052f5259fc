/*
 * Starts the Flickr login when its login screen is selected, using the activity and plugin held by
 * the FlickrLoginDialog.
 */
package com.evririo.lockscreen.plugins.flickr;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class FlickrLoginListener implements SelectionListener<BaseWidget> {

	final FlickrLoginDialog mDialog;

	FlickrLoginListener(FlickrLoginDialog dialog) {
		mDialog = dialog;
	}

	@Override
	public void onSelect(Object widget) {
		// The cast throws ClassCastException if anything other than a BaseWidget is passed.
		onLoginClicked((BaseWidget) widget);

	}

	public void onLoginClicked(BaseWidget w) {
		mDialog.mPlugin.logIn(mDialog.mActivity);
	}

}
