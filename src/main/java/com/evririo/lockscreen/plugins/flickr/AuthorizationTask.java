/*
 * Exchanges an OAuth request token, its secret and the verifier for a Flickr access token off the
 * main thread, then hands the result to a FlickrCallback on the main thread. doInBackground
 * delegates to requestAccessToken and onPostExecute to notifyAuthorizationDone, so a non-null
 * listener receives either the access OAuth or null.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Represents an asynchronous request for OAuth token. The service is used to retrieve the OAuth token from Flickr.
 */
public class AuthorizationTask extends AsyncTask<String, Void, com.googlecode.flickrjandroid.oauth.OAuth>
{

	private static final String TAG = AuthorizationTask.class.getSimpleName();
	private final FlickrCallback mListener;

	public AuthorizationTask(FlickrCallback listener)
	{
		mListener = listener;
	}

	protected com.googlecode.flickrjandroid.oauth.OAuth requestAccessToken(String... params)
	{
		// execute must be given at least these three strings in this order; fewer than three
		// throws here, before the try block is reached.
		String requestToken = params[0];
		String requestTokenSecret = params[1];
		String verificationKey = params[2];

		com.googlecode.flickrjandroid.Flickr flickr = FlickrHelper.getInstance().createFlickr();
		com.googlecode.flickrjandroid.oauth.OAuthInterface service = flickr.getOAuthInterface();

		com.googlecode.flickrjandroid.oauth.OAuth result = null;
		try
		{
			result = service.getAccessToken(requestToken, requestTokenSecret, verificationKey);
		}
		catch (Exception e)
		{
			// Any failure of the exchange is logged and reported as a null result rather than
			// thrown, so listeners must treat null as a failed authorization.
			Log.w(TAG, e);
			result = null;
		}
		return result;
	}

	protected void notifyAuthorizationDone(com.googlecode.flickrjandroid.oauth.OAuth result)
	{
		if (mListener != null)
		{
			mListener.onAuthorizationDone(result);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	protected com.googlecode.flickrjandroid.oauth.OAuth doInBackground(String... params)
	{
		return requestAccessToken(params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(com.googlecode.flickrjandroid.oauth.OAuth oAuthResult)
	{
		notifyAuthorizationDone(oAuthResult);
	}

}
