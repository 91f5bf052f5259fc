/*
 * Clears the current grid's in-memory selection and redraws the grid, so each visible cell drops
 * its highlight; stored selection changes only when it is later saved.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.view.View;
import android.widget.GridView;

import com.evririo.lockscreen.lib.R;

class DeselectAllListener implements View.OnClickListener
{
	final GalleryActivity activity;

	DeselectAllListener(GalleryActivity galleryActivity)
	{
		this.activity = galleryActivity;
	}

	//"deselect all" btn clicked
	@Override
	public void onClick(View v)
	{
		activity.imageAdapter.clearSelection();
		GridView gvImages = (GridView) activity.findViewById(R.id.image_grid);
		gvImages.invalidateViews();
	}
}
