/*
 * Wraps FacebookPlugin.safeLogout in a Runnable so it can be passed to code that takes one.
 */
package com.evririo.lockscreen.plugins.facebook;

class LogoutRunnable implements Runnable {

	final FacebookPlugin feedPlugin;

	LogoutRunnable(final FacebookPlugin feedPlugin) {
		this.feedPlugin = feedPlugin;
	}

	@Override
	public void run() {
		feedPlugin.safeLogout();
	}
}
