/*
 * Runnable that MarkupCache schedules: on expiry it empties the cache, marks it expired, then asks
 * it to refresh.
 */
package com.obderen.sdk;

class CacheRemoverTask implements Runnable {

	final MarkupCache cache;
	
	CacheRemoverTask (MarkupCache cache) {
		this.cache = cache;
	}
	
	@Override
	public void run() {
		cache.clear();
		cache.expired = true;
		ObderenLog.debug("obderen.MarkupCache", "CacheRemover has run and has removed expired cache. Will now refresh cache.");
		cache.refresh();
	}

}
