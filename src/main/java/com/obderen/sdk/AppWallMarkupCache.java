package com.obderen.sdk;

import com.obderen.core.AdRequest;

class AppWallMarkupCache extends MarkupCache {

	private AdRequest request;
	private AppWallLoader loader;
	
	/**
	 * Kept by AppWallLoader.requestAppWall, so that refresh can repeat the request.
	 */
	void setRequest (AppWallLoader loader, AdRequest request) {
		this.loader = loader;
		this.request = request;
	}
	
	/**
	 * Called by CacheRemoverTask after expiry. The loader and request are those of the last
	 * requestAppWall, and the loader is reused for the new request.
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
