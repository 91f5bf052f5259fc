package com.evririo.lockscreen.plugins.facebook;

import static com.brilerex.plugin.urls.PluginPrefKeys.isNullOrEmpty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evririo.lockscreen.accessibility.MissedNotificationTracker;

public class FacebookLauncher
{

	/**
	 * Returns false on any exception, e.g. no installed app handles the URI.
	 */
	private static boolean startViewIntent(final Context context, final String url)
	{
		boolean ok = true;
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Required when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			// Reached only if startActivity did not throw, so the count is kept when launching
			// fails.
			MissedNotificationTracker.getInstance().resetCount("com.facebook.katana");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ok = false;
		}

		return ok;
	}

    /**
     * Start FB with "post id", or the news feed when no id is given
     *
     * @param context
     * @return <code>true</code> if the activity was started successfully
     */
    public static boolean openFacebook(final Context context, final String posId) {
    	final StringBuilder urlBuilder = new StringBuilder();
		// Null or empty ID falls back to the news feed.
		if (!isNullOrEmpty(posId)) {
			urlBuilder.append("fb://post/");
			urlBuilder.append(posId);
		} else {
			urlBuilder.append("facebook:/newsfeed");
		}
		return startViewIntent(context, urlBuilder.toString());
    }
}
