/*
 * Starts a new save task from the activity on each click. From API 11 on it runs on the thread
 * pool executor, because a plain execute() there queues tasks one at a time on a shared serial
 * executor.
 */
package com.evririo.lockscreen.background;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

class SaveClickListener implements View.OnClickListener {

	final BackgroundPickerActivity activity;

	SaveClickListener(BackgroundPickerActivity activity) {
		this.activity = activity;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		BackgroundPickerActivity.SaveImageTask task = activity.new SaveImageTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		else
			task.execute((Void[]) null);
	}
}
