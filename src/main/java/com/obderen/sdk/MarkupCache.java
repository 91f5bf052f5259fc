/*
 * Holds one markup string that expires a set time after each store. store schedules a
 * CacheRemoverTask on a single-thread executor, first cancelling any earlier schedule. When the
 * task runs it clears the markup, sets expired and calls the subclass's refresh.
 */
package com.obderen.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

abstract class MarkupCache {

	private boolean hasMarkup;
	private String markup;
	
	private final String logTag = "obderen.MarkupCache";
	
	final Runnable cacheRemover;
	/**
	 * One hour, which store uses as the delay in seconds.
	 */
	protected int expirySeconds = 60 * 60;	// expire in 1h
	ScheduledFuture<?> cleanupTask;
	private final ScheduledExecutorService executor;
	
	boolean expired;
	
	MarkupCache () {
		executor = Executors.newScheduledThreadPool(1);
		cacheRemover = new CacheRemoverTask(this);
	}
	
	/**
	 * Clears markup cache
	 */
	final void clear() {
		synchronized (this) {
			markup = null;
			hasMarkup = false;
			ObderenLog.debug(logTag, "Markup cache cleared");
		}
	}
	
	protected abstract void refresh ();
	
	public void store(String markup) {
		
		synchronized (this) {
			
			// cancel previous cleanup call if this is not the first store action
			if (cleanupTask != null) {			
				cancelRemoval();	
			}
			
			this.markup = markup;
			hasMarkup   = true;
			expired 	= false;
			cleanupTask = executor.schedule(cacheRemover, expirySeconds, TimeUnit.SECONDS);
		}
	}

	public void cancelRemoval() {
		
		// clear now and stop the scheduled clear call
		synchronized (this) {
			clear();
			if (cleanupTask != null) {
				cleanupTask.cancel(true /* force */);
			}
		}
	}
	
	public String getMarkup() throws MarkupCacheException {
		
		synchronized (this) {
			// An expired cache throws; a cache that was never filled or was cleared by
			// cancelRemoval returns null instead.
			if (expired) {
				throw new MarkupCacheException("Markup is expired and had been removed from storage");
			}
			return this.markup;
		}
	}
}
