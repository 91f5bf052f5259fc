/*
 * Counts new feed items, and treats the first batch it is given as a baseline.
 */
package com.evririo.lockscreen.plugins.facebook;

import com.evririo.lockscreen.plugins.Countable;

public class FacebookCounter implements Countable {

	private int count = 0;

	private long lastTime = 0;

	public FacebookCounter() {
		super();
	}

	public void addCount(int count, long lastTime) {
		// On the first call lastTime is still 0, so addCount(5, 1000) only records 1000; a later
		// addCount(3, 2000) makes count 3.
		if (this.lastTime != 0) {
			this.count += count;
		}
		this.lastTime = lastTime;
	}

	public void clear() {
		count = 0;
	}

	public long getLastTime() {
		return lastTime;
	}

	@Override
	public int getCount() {
		return count;
	}
}
