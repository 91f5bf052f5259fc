package com.evririo.lockscreen.plugins.flickr;

import com.evririo.lockscreen.plugins.Countable;

/**
 * Counts the number of new Flickr's updates and metadata regarding the update
 */
public class FlickrNotificationCounter implements Countable
{
	/**
	 * A timestamp of 0 means no update has been recorded yet; clear resets only the count, so the
	 * timestamp is kept.
	 */
	private int mCount;
	private long mLastUpdate;

	public FlickrNotificationCounter()
	{
		mCount = 0;
		mLastUpdate = 0;
	}

	public void update(int count, long lastUpdate)
	{
		// the first update only records the timestamp, its count is not added
		if (mLastUpdate != 0)
		{
			mCount += count;
		}
		mLastUpdate = lastUpdate;
	}

	public void clear()
	{
		mCount = 0;
	}

	public long getLastUpdate()
	{
		return mLastUpdate;
	}

	@Override
	public int getCount()
	{
		return mCount;
	}
}
