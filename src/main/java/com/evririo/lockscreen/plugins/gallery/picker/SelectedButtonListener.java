/*
 * Shows the saved selection, not the grid's in-memory one: an empty list only produces a toast;
 * otherwise the selection grid is built, forward animations are set and the flipper advances.
 */
package com.evririo.lockscreen.plugins.gallery.picker;

import android.view.View;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter;

import java.util.List;

// click listener for the "show selection" button
class SelectedButtonListener implements View.OnClickListener
{
	final GalleryActivity activity;

	SelectedButtonListener(GalleryActivity galleryActivity)
	{
		this.activity = galleryActivity;
	}

	@Override
	public void onClick(View v)
	{
		List<String> selected = ImageAdapter.loadSelectedPaths(activity.getBaseContext());
		if (selected.isEmpty())
		{
			activity.showMessage(activity.getString(R.string.there_are_no_selected_images));
		}
		else
		{
			activity.showSelected(selected);
			activity.setForwardAnimations();
			activity.viewFlipper.showNext();
		}
	}
}
