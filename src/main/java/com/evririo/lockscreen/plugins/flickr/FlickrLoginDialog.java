/*
 * A placeholder screen that shows the Flickr login layout and, when selected, starts the plugin's
 * login with the creating activity through FlickrLoginListener.
 */
package com.evririo.lockscreen.plugins.flickr;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.ui.slider.PlaceholderScreen;

/**
 * Screen showing the Flickr login layout; clicking it starts the login
 */
public class FlickrLoginDialog extends PlaceholderScreen
{
	/**
	 * These fields are package-private so FlickrLoginListener can read the activity and plugin
	 * when the screen is selected.
	 */
	Activity mActivity;
	FlickrPlugin mPlugin;

	public FlickrLoginDialog(Context context, Activity creator, FlickrPlugin plugin)
	{
		super(context, true);
		mActivity = creator;
		mPlugin = plugin;
		view = View.inflate(context, R.layout.ct_flickr_login, null);
		setClickListener(new FlickrLoginListener(this));
	}

}
