/*
 * Receives the result of the Facebook login dialog for a FacebookPlugin. A completed login calls
 * onSuccessAuthorize, a cancel does nothing, and either error type prints its stack trace and
 * shows a long toast.
 */
package com.evririo.lockscreen.plugins.facebook;

import android.os.Bundle;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class AuthListener implements Facebook.DialogListener {

	final FacebookPlugin feedPlugin;

	AuthListener(final FacebookPlugin feedPlugin) {
		this.feedPlugin = feedPlugin;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Bundle values) {
		feedPlugin.onSuccessAuthorize();
	}

	private void showAuthError(final String message) {
		// The toast needs the plugin's activity as its context, so when no activity is attached
		// the error is not shown.
		if (null != feedPlugin.getActivity()) {
			Toast.makeText(feedPlugin.getActivity(),
								R.string.facebook_authorization_error,
								Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onError(DialogError e) {
		e.printStackTrace();
		showAuthError(e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e) {
		e.printStackTrace();
		showAuthError(e.getMessage());
	}

}
