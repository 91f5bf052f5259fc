/*
 * Runnable that hands a LoginStateChecker for the plugin to the shared ExecutorManager, with an
 * empty argument array.
 */
package com.evririo.lockscreen.plugins.facebook;

import com.evririo.lockscreen.ExecutorManager;

class UpdateRunnable implements Runnable {

	final FacebookPlugin feedPlugin;

	UpdateRunnable(final FacebookPlugin feedPlugin) {
		this.feedPlugin = feedPlugin;
	}

	@Override
	public void run() {
		ExecutorManager.INSTANCE.executeTask(new FacebookPlugin.LoginStateChecker(feedPlugin), new Void[]{});
	}
}
