package com.evririo.lockscreen.plugins.rss.listeners;

import android.widget.BaseAdapter;

/**
 * Base class for list adapters
 *
 */
public abstract class RssAdapterBase extends BaseAdapter {

    /**
     * Zero means no size has been set yet; subclasses skip size-based layout until both are
     * non-zero.
     */
    protected int width = 0;
    protected int height = 0;

	/**
	 * Set the size of this RSS section
	 * @param width The width of the viewport
	 * @param height The height of the viewport
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Get latest time among the items in ms since 1970
	 */
	public abstract long getLatestTime();

	/**
	 * @param timestamp a timestamp in ms since 1970
	 * @return numbers of items with a timestamp newer than the supplied timestamp
	 */
	public abstract int countNewerThan(long timestamp);
}
