/*
 * Starts Flickr's OAuth login. On a background thread it gets a request token tied to a custom
 * callback URI, saves the token secret through the plugin and builds a read-permission
 * authorization URL; on the main thread it opens that URL in a browser. Failures come back as a
 * string starting with "error:", which openAuthorizationUrl turns into a connection-problem toast
 * instead of opening anything.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evririo.lockscreen.lib.R;

/**
 * Represents an asynchronous request to login, and retrieve a new authentication token from flickr
 */
public class FlickrLoginTask extends AsyncTask<Void, Integer, String>
{
	/**
	 * Sent with the request token; after the user approves, Flickr redirects to this URI carrying
	 * the verifier.
	 */
	private static final Uri OAUTH_CALLBACK_URI = Uri.parse("flickrj-lockscreen-oauth://oauth");
	private Activity mActivity;
	private FlickrPlugin mPlugin;

	/**
	 * @param activity Used to open the authentication activity
	 * @param plugin Used during the activity for updating the plugin about the latest data
	 */
	public FlickrLoginTask(Activity activity, FlickrPlugin plugin)
	{
		mActivity = activity;
		mPlugin = plugin;
	}

	private void saveToken(String oauthTokenSecret)
	{
		// Passes only the request token secret, with the other three arguments null; OAuth needs
		// that secret again to exchange the request token for an access token.
		mPlugin.saveOAuthToken(null, null, null, oauthTokenSecret);
	}

	protected void openAuthorizationUrl(String authorizationUrl)
	{
		if(authorizationUrl == null || authorizationUrl.startsWith("error"))
		{
			Log.d("Flickr Plugin", authorizationUrl);
			Toast.makeText(mActivity, mActivity.getString(R.string.flickr_problem_connection), Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl));
		mActivity.startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	protected String doInBackground(Void... params)
	{
		return requestAuthorizationUrl(params);
	}

	protected String requestAuthorizationUrl(Void... args)
	{
		try {
	        com.googlecode.flickrjandroid.Flickr flickr = FlickrHelper.getInstance().createFlickr();
	        com.googlecode.flickrjandroid.oauth.OAuthToken oauthToken = flickr.getOAuthInterface().getRequestToken(OAUTH_CALLBACK_URI.toString());
	        // The secret is saved before the URL is built, so it is already stored when the user
	        // returns from the browser.
	        saveToken(oauthToken.getOauthTokenSecret());
	        return flickr.getOAuthInterface().buildAuthenticationUrl(com.googlecode.flickrjandroid.auth.Permission.READ, oauthToken).toString();
        } catch (Exception e) {
	        return "error:" + e.getMessage();
        }
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(String result)
	{
		openAuthorizationUrl(result);

	}

}
