package com.obderen.sdk;

import com.obderen.core.AdRequest;

class AppWallMarkupCache extends MarkupCache {

	private AdRequest request;
	private AppWallLoader loader;
	
	/**
	 * Called by CacheRemoverTask after expiry. The loader and request must both be set, and the
	 * loader is reused for the new request.
	 */
	@Override
	public void refresh () {
		
		if (loader == null) {
			throw new IllegalStateException("AppWallHelper is missing!");
		}
		
		loader.setMarkupCache(this);
		loader.setSiteId(this.request.getSiteId());
		
		loader.requestAppWall(request);
		
	}
}
