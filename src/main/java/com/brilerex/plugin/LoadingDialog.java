package com.brilerex.plugin;

import android.app.ProgressDialog;
import android.content.Context;

class LoadingDialog extends ProgressDialog {

	final MainWebViewActivity activity;

	LoadingDialog(MainWebViewActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

}
