package com.evririo.lockscreen.customization;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.settings.ShortcutIconHolder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Fetches an icon from the URL given in the intent, sized like the current icon.
 */
public class IconFetcherIntentService extends IntentService {

	/**
	 * Constructor.
	 */
	public IconFetcherIntentService() {
		super("IconFetcher");

	}
	
	/**
	 * Returns a drawable's width.
	 * 
	 * @param drawable A drawable whose width is requested.
	 * @return The drawable's width, or 0 if the drawable is null.
	 */
	private int getDrawableWidth(Drawable drawable) {
		if (drawable != null)
			return drawable.getIntrinsicWidth()!=-1?drawable.getIntrinsicWidth():Math.abs(drawable.getBounds().width());
		else
			return 0;
	}

	/**
	 * Returns a drawable's height.
	 * 
	 * @param drawable A drawable whose height is requested.
	 * @return The drawable's height, or 0 if the drawable is null.
	 */
	private int getDrawableHeight(Drawable drawable) {
		if (drawable != null)
			return drawable.getIntrinsicHeight()!=-1?drawable.getIntrinsicHeight():Math.abs(drawable.getBounds().height());
		else
			return 0;
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is
	 * processed at a time, but the processing happens on a worker thread that runs independently
	 * from other application logic. So, if this code takes a long time, it will hold up other
	 * requests to the same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should not call
	 * stopSelf().
	 * 
	 * @param intent
	 *            The value passed to
	 *            {@link android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Drawable icon = LockscreenApp.getDarkTheme().getLogo();
		int width = getDrawableWidth(icon);
		int height = getDrawableHeight(icon);

		String iconUrl = intent.getStringExtra("logourl");
		Log.d("IconFetcher", "IconFetcherIntentService was started with:\nurl: " + iconUrl + 
				"\nwidth: " + width + "\nheight: " + height); 
		if ((iconUrl != null) && (iconUrl.length() != 0)) {
			if (!ConnectionStateListener.getInstance().isConnectedNow()) {
				Log.d("IconFetcher", "Device in roaming mode.");
				return;
			}
			HttpClient httpClient = new DefaultHttpClient();
			try {
				String requestUrl = iconUrl + "&width=" + width + "&height=" + height;
				Log.d("IconFetcher", "Fetching Icon from:\n" + requestUrl);
		        HttpGet httpGet = new HttpGet(requestUrl);
		        HttpParams params = httpGet.getParams();
		        params.setParameter("http.protocol.handle-redirects", true);
		        params.setParameter("http.protocol.max-redirects",5);
		        HttpResponse httpResp;
                httpResp = httpClient.execute(httpGet);
		        Log.d("IconFetcher", "response code is: " + httpResp.getStatusLine().getStatusCode());
				BufferedHttpEntity httpEntity = new BufferedHttpEntity(httpResp.getEntity());
				InputStream is = httpEntity.getContent();
				Bitmap b = BitmapFactory.decodeStream(is);
				if (b != null)
					ShortcutIconHolder.setIcon(getResources(),b);
				else
					Log.w("IconFetcher", "Did not manage to decode bitmap stream!");
			} catch (ClientProtocolException cpe) {
				Log.e("IconFetcher", "Problem featching icon (reason: 01).\nError: " + cpe.getMessage(), cpe);
			} catch (IOException ioe) {
				Log.e("IconFetcher", "Problem featching icon (reason: 02).\nError: " + ioe.getMessage(), ioe);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

}
