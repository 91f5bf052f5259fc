/*
 * Holds the app's Flickr API key and secret in a lazily created singleton and builds flickrj
 * Flickr clients from them, optionally attaching a stored OAuth token; it also opens a photo's
 * mobile web page. setCredentials must run before createFlickr or fetchAccessToken, since the key
 * and secret start empty and isConfigured reports false until both are non-empty.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;

import javax.xml.parsers.ParserConfigurationException;

public final class FlickrHelper
{
	private static FlickrHelper instance = null;

	public static void openPhotoPage(Context context, String userId, String photoId)
	{
		Uri uri = Uri.parse("http://m.flickr.com/photos/" + userId + "/" + photoId);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets this start an activity from a non-Activity context such as an application
		// or service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static FlickrHelper getInstance()
	{
		if (instance == null)
			instance = new FlickrHelper();

		return instance;
	}

	private String mApiKey = "";
	private String mApiSecret = "";

	public void setCredentials(String apiKey, String apiSecret)
	{
		mApiKey = apiKey;
		mApiSecret = apiSecret;
	}

	/**
	 * Creates a Flickr instance and sets the given OAuth token on the shared request context
	 * 
	 * @return Flickr instance
	 */
	public com.googlecode.flickrjandroid.Flickr fetchAccessToken(String oauthToken, String oauthSecret)
	{
		com.googlecode.flickrjandroid.Flickr flickr = createFlickr();

		// The token goes onto the context from RequestContext.getRequestContext(), not onto the
		// returned Flickr object.
		RequestContext context = RequestContext.getRequestContext();
		com.googlecode.flickrjandroid.oauth.OAuth oauthResult = new com.googlecode.flickrjandroid.oauth.OAuth();
		oauthResult.setToken(new com.googlecode.flickrjandroid.oauth.OAuthToken(oauthToken, oauthSecret));
		context.setOAuth(oauthResult);

		return flickr;
	}

	/**
	 * Returns a new instance of the initialized Flickr API
	 * 
	 * @return Flickr instance
	 */
	public com.googlecode.flickrjandroid.Flickr createFlickr()
	{
		com.googlecode.flickrjandroid.Flickr flickr = null;
		try
		{
			// Host and port come from the flickr.api_host and flickr.api_port system properties,
			// defaulting to api.flickr.com and 443 when a property is unset or, for the port, not
			// a valid integer.
			flickr = new com.googlecode.flickrjandroid.Flickr(mApiKey, mApiSecret, new REST(
					System.getProperty("flickr.api_host", "api.flickr.com"), Integer.getInteger("flickr.api_port", 443)));
		}
		catch (ParserConfigurationException e)
		{
		}
		return flickr;
	}

	/**
	 * @return true if there is a API key and secret set
	 */
	public boolean isConfigured()
	{
		return !TextUtils.isEmpty(mApiKey) && !TextUtils.isEmpty(mApiSecret);
	}

}
