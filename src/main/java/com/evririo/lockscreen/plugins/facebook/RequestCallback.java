/*
 * Listener for an asynchronous Facebook request made by the plugin. A completed request logs the
 * response, then clears the plugin's valid flag, updates the plugin state and clears the feed
 * notification, in that order. Every error callback only logs a warning and leaves the plugin
 * untouched.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class RequestCallback implements AsyncFacebookRunner.RequestListener {

	final FacebookPlugin feedPlugin;

	RequestCallback(final FacebookPlugin feedPlugin) {
		this.feedPlugin = feedPlugin;
	}

	@Override
	public void onComplete(String response, Object state) {
		Log.d("Facebook: ", response);
		// Once this flag is cleared, ScreenUpdateRunnable stops starting feed tasks and instead
		// sets the screen's notification to null.
		feedPlugin.mIsFacebookValid = false;
		feedPlugin.updatePluginState();
		feedPlugin.mFeedNotification.clear();
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.w("Facebook: ", "ERROR: " + e.getMessage());

	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.w("Facebook: ", "ERROR: " + e.getMessage());

	}

	@Override
	public void onIOException(IOException e, Object state) {
		Log.w("Facebook: ", "ERROR: " + e.getMessage(), e);

	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.w("Facebook: ", "ERROR: " + e.getMessage());

	}
}
