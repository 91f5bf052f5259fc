package com.evririo.lockscreen.utils;

/**
 * Removes an item from the cache.
 */
class ExpiryTask implements Runnable {
	final TimedCache cache;
	final Object item;
	
	ExpiryTask(TimedCache cache, Object item) {
		this.cache = cache;
		this.item = item;
	}
	
	@Override
	public void run() {
		// Removing an item that is already gone does nothing, so repeated expiries are harmless.
		cache.items.remove(item);
	}
}
