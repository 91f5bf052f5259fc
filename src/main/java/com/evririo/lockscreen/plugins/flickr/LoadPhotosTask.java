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
public class LoadPhotosTask extends AsyncTask<com.d.a.d.a_2, Integer, Map<com.d.a.b.a_2, com.d.a.f.e>>
{
	private Context mContext;
	private Date mSinceDate;
	private final FlickrCallback mListener;
	private Map<com.d.a.b.a_2, com.d.a.f.e> mPhotosByUser;
	private final FlickrNotificationCounter mNotification;

	public LoadPhotosTask(Context context, FlickrCallback listener, FlickrNotificationCounter notification)
	{
		mContext = context;
		mListener = listener;
		// Insertion order is kept: contacts in the order returned, with ANON added last.
		mPhotosByUser = new LinkedHashMap<com.d.a.b.a_2, com.d.a.f.e>();
		mNotification = notification;
	}


	protected Map<com.d.a.b.a_2, com.d.a.f.e> loadPhotos(com.d.a.d.a_2... params)
	{
		// When offline this returns null without any network call, so deliverResult reports
		// failure.
		if(!ConnectionStateListener.getInstance().isConnectedNow())
		{
			return null;
		}
		com.d.a.d.a_2 oauthResult = params[0];
		com.d.a.d.d token = oauthResult.a();

		Set<String> extras = new HashSet<String>();
		extras.add("url_sq");
		extras.add("url_l");
		extras.add("date_upload");
		extras.add("last_update");
		extras.add("owner_name");
		extras.add("date_taken");

		try
		{
			com.d.a.a_2 flickr = FlickrHelper.getInstance().fetchAccessToken(token.a(), token.b());

			// Contacts are queried since mSinceDate, which onPreExecute sets to one day before the
			// task starts.
			List<com.d.a.b.a_2> contacts = new ArrayList<com.d.a.b.a_2>(flickr.b().a(mSinceDate, "all"));
			int notifyCounter = 0;
			long lastUpdate = mNotification.getLastUpdate();
			long latestPhoto = 0;

			for (com.d.a.b.a_2 user : contacts)
			{
				com.d.a.f.e photos = flickr.d().a(user.a(), extras, 4, 1);
				mPhotosByUser.put(user, photos);
			}

			String anonymousKey = "";
			mPhotosByUser.put(FlickrPlugin.ANON, flickr.c().a(anonymousKey, extras, 4, 1));

			// Notification counting
			for(com.d.a.f.e photoList : mPhotosByUser.values())
			{
				for(com.d.a.f.c photo : photoList)
				{
					long photoDate = photo.g().getTime();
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
			// Any exception ends the load with null, which deliverResult reports as failure.
			e.printStackTrace();
		}

		return null;
	}

	protected void deliverResult(Map<com.d.a.b.a_2, com.d.a.f.e> photos)
	{
		// An empty map is also treated as a failure.
		if (photos == null || photos.size() == 0)
		{
			Log.d("Flickr Plugin", "Loading Failed!");
			mListener.onLoadingFailed();
		}

		else
		{
			Log.d("Flickr Plugin", "Loading Done!");
			// mPhotosByUser is the same map as photos here, because loadPhotos returns it on
			// success.
			mListener.onLoadingDone(mPhotosByUser);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	protected Map<com.d.a.b.a_2, com.d.a.f.e> doInBackground(com.d.a.d.a_2... params)
	{
		return loadPhotos(params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Map<com.d.a.b.a_2, com.d.a.f.e> photosByUser)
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
		// Date normalizes day 0 into the previous month: on 1 March this gives the last day of
		// February.
		mSinceDate.setDate(mSinceDate.getDate() - 1);
	}

}
