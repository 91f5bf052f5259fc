package com.brilerex.plugin;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final MainWebViewActivity activity;

	NegativeClickListener(MainWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
		activity.onBackPressed();
	}
}
