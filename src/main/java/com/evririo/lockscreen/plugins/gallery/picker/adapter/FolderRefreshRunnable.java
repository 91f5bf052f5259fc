/*
 * Carries one thumbnail id to the folder adapter's refreshThumbnail when the posted Handler
 * message runs.
 */
package com.evririo.lockscreen.plugins.gallery.picker.adapter;

class FolderRefreshRunnable implements Runnable
{
	final FolderLoadListener folderListener;
	final int position;

	FolderRefreshRunnable(FolderLoadListener folderListener, int position)
	{
		this.folderListener = folderListener;
		this.position = position;
	}

	@Override
	public void run()
	{
		folderListener.folderAdapter.refreshThumbnail(position);
	}
}
