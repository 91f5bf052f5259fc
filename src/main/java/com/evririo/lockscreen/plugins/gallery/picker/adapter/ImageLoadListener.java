/*
 * Schedules the grid adapter's refresh 150 ms after each thumbnail is ready, on the thread of the
 * adapter's Handler.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

import com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache;

class ImageLoadListener implements ThumbnailCache.ThumbnailListener
{
	private static final long INTERVAL = 150;
	final ImageAdapter imageAdapter;

	ImageLoadListener(ImageAdapter imageAdapter)
	{
		this.imageAdapter = imageAdapter;
	}

	@Override
	public void onThumbnailReady(int position)
	{
		imageAdapter.mHandler.postDelayed(new ImageRefreshRunnable(this, position), INTERVAL);
	}
}
