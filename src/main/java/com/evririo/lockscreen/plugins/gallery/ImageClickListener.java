package com.evririo.lockscreen.plugins.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ImageClickListener implements View.OnClickListener {
	final ImageData imageData;
	final ImageAdapter adapter;

	ImageClickListener(final ImageAdapter adapter, final ImageData imageData) {
		this.adapter = adapter;
		this.imageData = imageData;
	}

	@Override
	public void onClick(final View v) {
		Intent imageViewIntent = new Intent(android.content.Intent.ACTION_VIEW);
		imageViewIntent.setDataAndType(
				new Uri.Builder().scheme("file").authority("").path(imageData.getPath()).build(), "image/*");
		// The adapter's context may not be an activity, so a new task is requested.
		imageViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.getContext().startActivity(imageViewIntent);
	}
}
