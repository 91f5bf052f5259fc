/*
 * Selecting the refresh widget asks the plugin to update by calling update(0, true); the cast in
 * onSelect throws if the selected object is not a BaseWidget.
 */
package com.evririo.lockscreen.plugins.flickr;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class FlickrRefreshCallback implements SelectionListener<BaseWidget> {
	final FlickrPlugin mPlugin;

	FlickrRefreshCallback(FlickrPlugin plugin) {
		mPlugin = plugin;
	}

	@Override
	public void onSelect(Object widget) {
		onRefreshRequested((BaseWidget) widget);
	}

	public void onRefreshRequested(BaseWidget w) {
		mPlugin.update(0, true);
	}

}
