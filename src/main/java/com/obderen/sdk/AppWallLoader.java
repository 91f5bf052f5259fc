package com.obderen.sdk;

import com.obderen.core.AdRequest;

/**
 * siteId must be positive before any request is made.
 */
class AppWallLoader {
	
	/**
	 * Cannot request appWall from server until siteId is set.
	 */
	private int siteId;
	private AppWallMarkupCache markupCache;
	
	public void setSiteId (int value) {
		this.siteId = value;
	}
	
	public void requestAppWall (AdRequest adRequest) throws IllegalStateException {
		
		// siteId starts at 0, so this throws until setSiteId is given a positive value.
		if (siteId <= 0) {
			throw new IllegalStateException("siteId must have a value greater than 0 before AppWall requeset can be created");
		}
		
		// Each call starts a new task that uses the cache set at this time. The cache keeps the
		// request, so that it can fetch the markup again once it expires.
		markupCache.setRequest(this, adRequest);
		new AppWallCacheTask(markupCache, adRequest).execute();
		
	}
	
	public void setMarkupCache (AppWallMarkupCache cache) {
		this.markupCache = cache;
	}
}
