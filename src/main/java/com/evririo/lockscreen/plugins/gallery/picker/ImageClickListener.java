/*
 * Toggles the tapped image's selection in memory and paints the cell from the result: highlighted
 * when added, transparent when removed.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.view.View;
import android.widget.AdapterView;

class ImageClickListener implements AdapterView.OnItemClickListener
{
	final GalleryActivity activity;

	ImageClickListener(GalleryActivity galleryActivity)
	{
		this.activity = galleryActivity;
	}

	//image clicked: toggle its selection
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.imageAdapter.setSelectedBackground(view, activity.imageAdapter.toggleSelection(position));
	}
}
