package com.brilerex.plugin;

import android.app.AlertDialog;
import android.content.Context;

class ErrorDialog extends AlertDialog {
	final MainWebViewActivity activity;

	ErrorDialog(MainWebViewActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onBackPressed() {
		cancel();
	}
}
