package com.brilerex.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evririo.lockscreen.lib.R;

class ShutDownReceiver extends BroadcastReceiver {
	final MainWebViewActivity activity;

	ShutDownReceiver(MainWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(activity.getResources().getString(R.string.action_shut_down_web_activity))) {
			Log.d("MainWebViewActivity", "shutDown() called -> finish()");
			activity.finish();
		}
	}
}
