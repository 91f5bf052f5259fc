/*
 * Loads recent Flickr photos for the user's contacts plus an interestingness list, counts the new
 * ones and reports the result to a FlickrCallback. onPreExecute sets the since-date on the main
 * thread. doInBackground then fills mPhotosByUser with up to four public photos for each contact
 * who uploaded since that date, adds the interestingness list last under
 * FlickrPlugin.ANONYMOUS_USER, and updates the shared FlickrNotificationCounter. onPostExecute
 * reports failure for a null or empty map and otherwise passes the map on.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evririo.lockscreen.receivers.ConnectionStateListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents an asynchronous request to load the newest photos from users' contact. Upon receiving the contacts, it loads
 * their photos separately, and after it too is done the callback is called
 */
public class LoadPhotosTask extends AsyncTask<com.googlecode.flickrjandroid.oauth.OAuth, Integer, Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList>>
{
	private Context mContext;
	private Date mSinceDate;
	private final FlickrCallback mListener;
	/**
	 * The map is insertion-ordered, so listeners see contacts in the order Flickr returned them,
	 * followed by the interestingness entry.
	 */
	private Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> mPhotosByUser;
	private final FlickrNotificationCounter mNotification;

	public LoadPhotosTask(Context context, FlickrCallback listener, FlickrNotificationCounter notification)
	{
		mContext = context;
		mListener = listener;
		mPhotosByUser = new LinkedHashMap<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList>();
		mNotification = notification;
	}


	protected Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> loadPhotos(com.googlecode.flickrjandroid.oauth.OAuth... params)
	{
		// When offline, the method returns null at once, which deliverResult reports as a failure
		// without any network calls.
		if(!ConnectionStateListener.getInstance().isConnectedNow())
		{
			return null;
		}
		// execute must be given at least one OAuth that holds the access token and its secret.
		com.googlecode.flickrjandroid.oauth.OAuth oauthResult = params[0];
		com.googlecode.flickrjandroid.oauth.OAuthToken token = oauthResult.getToken();

		Set<String> extras = new HashSet<String>();
		// last_update is requested because the counting below reads each photo's last-update date.
		extras.add("url_sq");
		extras.add("url_l");
		extras.add("date_upload");
		extras.add("last_update");
		extras.add("owner_name");
		extras.add("date_taken");

		try
		{
			com.googlecode.flickrjandroid.Flickr flickr = FlickrHelper.getInstance().fetchAccessToken(token.getOauthToken(), token.getOauthTokenSecret());

			List<com.googlecode.flickrjandroid.contacts.Contact> contacts = new ArrayList<com.googlecode.flickrjandroid.contacts.Contact>(flickr.getContactsInterface().getListRecentlyUploaded(mSinceDate, "all"));
			int notifyCounter = 0;
			// Worked example: with a stored last update of 1000 and photo dates 900, 1200 and
			// 1500, two photos count as new and latestPhoto ends at 1500, so update(2, 1500) is
			// called. On the very first load the stored value is 0, so every photo counts, but
			// FlickrNotificationCounter.update then only records the timestamp.
			long lastUpdate = mNotification.getLastUpdate();
			long latestPhoto = 0;

			for (com.googlecode.flickrjandroid.contacts.Contact user : contacts)
			{
				com.googlecode.flickrjandroid.photos.PhotoList photos = flickr.getPeopleInterface().getPublicPhotos(user.getId(), extras, 4, 1);
				mPhotosByUser.put(user, photos);
			}

			String anonymousKey = "";
			mPhotosByUser.put(FlickrPlugin.ANONYMOUS_USER, flickr.getInterestingnessInterface().getList(anonymousKey, extras, 4, 1));

			// Notification counting
			for(com.googlecode.flickrjandroid.photos.PhotoList photoList : mPhotosByUser.values())
			{
				for(com.googlecode.flickrjandroid.photos.Photo photo : photoList)
				{
					long photoDate = photo.getLastUpdate().getTime();
					if(photoDate > lastUpdate)
					{
						notifyCounter ++;
					}
					latestPhoto = photoDate > latestPhoto ? photoDate : latestPhoto;
				}
			}
			mNotification.update(notifyCounter, latestPhoto);
			return mPhotosByUser;
		}
		catch (Exception e)
		{
			// Any failure, even after some contacts were loaded, yields null, so partial results
			// are never delivered.
			e.printStackTrace();
		}

		return null;
	}

	protected void deliverResult(Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> photos)
	{
		// A successful loadPhotos always adds the ANONYMOUS_USER entry, so from this task only a
		// null result reaches the failure branch.
		if (photos == null || photos.size() == 0)
		{
			Log.d("Flickr Plugin", "Loading Failed!");
			mListener.onLoadingFailed();
		}

		else
		{
			Log.d("Flickr Plugin", "Loading Done!");
			// mPhotosByUser is the same map that loadPhotos returned on success.
			mListener.onLoadingDone(mPhotosByUser);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	protected Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> doInBackground(com.googlecode.flickrjandroid.oauth.OAuth... params)
	{
		return loadPhotos(params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Map<com.googlecode.flickrjandroid.contacts.Contact, com.googlecode.flickrjandroid.photos.PhotoList> photosByUser)
	{
		deliverResult(photosByUser);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		Log.d("Flickr Plugin", "Loading Started!");
		// Look for updates since yesterday
		mSinceDate = new Date();
		// Date normalises the day, so on the 1st this rolls back to the last day of the previous
		// month.
		mSinceDate.setDate(mSinceDate.getDate() - 1);
	}

}
