/*
 * AsyncTask that fetches an app wall URL for a fragment off the UI thread. The background step
 * shortens the section, calls fetchAppWall and returns the result Bundle. The post-execute step
 * then sets the message text and posts LoadContentRunnable, so loadContent either loads the URL or
 * shows the message.
 */
package com.welrenex.android.sdk.appwall;

import android.os.AsyncTask;
import android.os.Bundle;

class AppWallLoadTask extends AsyncTask<String, Void, Bundle> {

	final AppWallFragment fragment;

	AppWallLoadTask(AppWallFragment fragment) {
		this.fragment = fragment;
	}

	protected Bundle resolveAppWall(String... appSection) {
		String appSectionValue = appSection[0];

		// Null becomes an empty section, and a longer one is cut, e.g. a 25-character section
		// keeps its first 20 characters.
		if (appSectionValue == null) {
			appSectionValue = "";
		} else if (appSectionValue.length() > 20) {
			appSectionValue = appSectionValue.substring(0, 20);
		}

		Bundle extras = null;
		if (fragment.getActivity() != null) {
			extras = fragment.manager.fetchAppWall(fragment.funnelId,
					fragment.getActivity(), appSectionValue);
		} else {
			// With no activity there is no Context to fetch with, so a status 2 (TEMP_ERROR)
			// result is built here.
			extras = new Bundle();
			extras.putInt("status", 2);
			extras.putString("reason",
					"getActivity() returned null");
		}

		int status = extras.getInt("status");
		// On OK the url goes straight into the fragment. Any other status only chooses the message
		// text, on the UI thread in deliverResult, and PERM_ERROR gets the "disabled" wording.
		if (status == AppWallStatus.OK.getCode()) {

			if (extras.containsKey("url")) {
				fragment.url = extras.getString("url");
			}
		}

		return extras;
	}

	protected void deliverResult(Bundle extras) {
		int status = extras.getInt("status");
		if (status != AppWallStatus.OK.getCode()) {

			fragment.messageView
					.setText(status == AppWallStatus.PERM_ERROR.getCode() ? "This feature has\nbeen disabled"
							: "This feature\nis currently\nnot available");
		}

		// Skipped once the fragment is detached, so nothing is loaded then.
		if (fragment.getActivity() != null) {
			fragment.getActivity().runOnUiThread(
					new LoadContentRunnable(this));
		}
	}

	@Override
	protected Bundle doInBackground(String... appSection) {
		return resolveAppWall(appSection);
	}

	@Override
	protected void onPostExecute(Bundle extras) {
		deliverResult(extras);
	}
}
