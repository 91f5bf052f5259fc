/*
 * Markup cache entry for a banner size that refetches through the cache manager, using the request
 * and size set on it.
 */
package com.obderen.sdk;

import com.obderen.markup.MarkupResponse;

class BannerCacheTask extends MarkupCache {
	private MarkupResponse adRequest;
	private AdCacheManager cacheManager;
	private BannerAdSize size;
	@Override
	public void refresh() {
		// setCacheManager must be called before refresh; adRequest and size are passed on
		// unchecked.
		if (cacheManager == null) {
			throw new IllegalStateException("Cache Manager is missing!");
		}
		cacheManager.startCaching(
			adRequest,
			size,
			this,
		/* Do not use a callback */
			null);
	}
	public void setAdRequest(MarkupResponse adRequest) {
		this.adRequest = adRequest;
	}
	public void setCacheManager(AdCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}
	public void setSize(BannerAdSize size) {
		this.size = size;
	}

}
