package com.evririo.lockscreen.utils;

/**
 * A set of callbacks useful for tracking events, but can be used for any object
 */
public interface DuplicateFilter<T> {
	/**
	 * Called by the BufferedDispatcher when offer() is called by the consumer
	 */
	public void add(Object item);

	/** Called by the BufferedDispatcher */
	public boolean isUnseen(Object item);
	
	/** Called by the BufferedDispatcher */
	public void remove(Object item);
}
