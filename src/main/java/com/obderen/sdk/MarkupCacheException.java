/*
 * Unchecked exception that getMarkup throws once the cache has expired.
 */
package com.obderen.sdk;

class MarkupCacheException extends RuntimeException 
{
	public MarkupCacheException () {
		super();
	}
	
	public MarkupCacheException (String message) {
		super(message);
	}
	
}
