/*
 * Deferred task that hands one thumbnail id to the grid adapter's refreshThumbnail.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

class ImageRefreshRunnable implements Runnable
{
	final ImageLoadListener listener;
	final int position;

	ImageRefreshRunnable(ImageLoadListener listener, int position)
	{
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void run()
	{
		listener.imageAdapter.refreshThumbnail(position);
	}
}
