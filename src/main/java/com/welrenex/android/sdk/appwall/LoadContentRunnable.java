/*
 * Runnable that calls loadContent on the load task's fragment; deliverResult posts it to the UI
 * thread.
 */
package com.welrenex.android.sdk.appwall;

class LoadContentRunnable implements Runnable {

	final AppWallLoadTask task;

	LoadContentRunnable(AppWallLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.fragment.loadContent();
	}
}
