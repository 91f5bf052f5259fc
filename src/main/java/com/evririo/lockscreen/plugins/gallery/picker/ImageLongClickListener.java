/*
 * A long press opens the image in an external viewer and returns true, so the press is consumed
 * and no tap toggle follows.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.view.View;
import android.widget.AdapterView;

class ImageLongClickListener implements AdapterView.OnItemLongClickListener
{
	final GalleryActivity activity;

	ImageLongClickListener(GalleryActivity galleryActivity)
	{
		this.activity = galleryActivity;
	}

	//image long clicked. open image viewer with this image
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.imageAdapter.openImage(position);
		return true;
	}
}
