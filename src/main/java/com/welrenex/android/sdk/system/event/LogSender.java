package com.welrenex.android.sdk.system.event;

import android.content.Context;

import com.welrenex.android.sdk.system.net.ApiClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * Sends one URL on its own thread. The URL is already out of the queue, so on IOException it is
 * not sent again.
 */
class LogSender extends Thread {

	final LogQueue queue;
	private Context context;
	private URL url;

	LogSender(LogQueue queue, Context context, URL url) {
		this.queue = queue;
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			int response = new ApiClient(context)
					.get(this.url.toString()).getResponseCode();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			this.queue.removeFromQueue(url);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
