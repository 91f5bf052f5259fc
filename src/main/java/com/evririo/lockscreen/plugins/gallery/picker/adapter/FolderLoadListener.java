/*
 * Forwards each ready thumbnail id to the folder adapter by posting a refresh to the adapter's
 * Handler, whose thread then updates the view.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

import com.evririo.lockscreen.plugins.gallery.picker.cache.ThumbnailCache;

class FolderLoadListener implements ThumbnailCache.ThumbnailListener
{
	final FolderAdapter folderAdapter;

	FolderLoadListener(FolderAdapter folderAdapter)
	{
		this.folderAdapter = folderAdapter;
	}

	@Override
	public void onThumbnailReady(int position)
	{
		folderAdapter.mHandler.post(new FolderRefreshRunnable(this, position));
	}
}
