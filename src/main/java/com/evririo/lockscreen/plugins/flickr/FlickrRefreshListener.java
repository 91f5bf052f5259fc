/*
 * Reloads Flickr data with the plugin's stored OAuth token when the list header's refresh is
 * triggered.
 */
package com.evririo.lockscreen.plugins.flickr;

import com.evririo.lockscreen.ui.listpager.RefreshHeader;

class FlickrRefreshListener implements RefreshHeader.RefreshListener {
	final FlickrPlugin mPlugin;

	FlickrRefreshListener(FlickrPlugin plugin) {
		mPlugin = plugin;
	}

	@Override
	public void refresh() {
		mPlugin.loadData(mPlugin.getOAuthToken());

	}

}
