package com.evririo.lockscreen.plugins.flickr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.d.a.d_2;
import com.d.a.f_2;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Holds the API key and secret for every Flickr instance that createFlickr builds.
 */
public final class FlickrHelper
{
	private static FlickrHelper instance = null;

	public static void openPhotoPage(Context context, String userId, String photoId)
	{
		Uri uri = Uri.parse("http://m.flickr.com/photos/" + userId + "/" + photoId);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed when the context is not an Activity, which cannot start an activity without a new
		// task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static FlickrHelper getInstance()
	{
		if (instance == null)
			instance = new FlickrHelper();

		return instance;
	}

	/**
	 * Both default to empty, so isConfigured stays false until setCredentials gives two non-empty
	 * values.
	 */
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
	public com.d.a.a_2 fetchAccessToken(String oauthToken, String oauthSecret)
	{
		com.d.a.a_2 flickr = createFlickr();

		f_2 context = f_2.a();
		com.d.a.d.a_2 oauthResult = new com.d.a.d.a_2();
		oauthResult.a(new com.d.a.d.d(oauthToken, oauthSecret));
		context.a(oauthResult);

		return flickr;
	}

	/**
	 * Returns a new instance of the initialized Flickr API
	 * 
	 * @return Flickr instance
	 */
	public com.d.a.a_2 createFlickr()
	{
		com.d.a.a_2 flickr = null;
		try
		{
			flickr = new com.d.a.a_2(mApiKey, mApiSecret, new d_2());
		}
		catch (ParserConfigurationException e)
		{
		}
		// Null when the constructor throws ParserConfigurationException.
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
