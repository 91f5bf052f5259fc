/*
 * Handles a tap on a folder row: takes the folder path from the first half of the row's pair,
 * builds the image grid for it, then slides forward to the grid page.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener
{
	final GalleryActivity activity;

	FolderItemClickListener(GalleryActivity galleryActivity)
	{
		this.activity = galleryActivity;
	}

	// click listener for the folder list items
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Pair<?, ?> pair = (Pair<?, ?>) activity.folderAdapter.getItem(position);
		String path = (String) pair.first;
		activity.openFolder(path);
		activity.setForwardAnimations();
		activity.viewFlipper.showNext();
	}
}
