package com.welrenex.android.sdk.system.event;

import android.content.Context;

import com.welrenex.android.sdk.system.network.ApiClient;

import java.net.URL;

/**
 * Sends one URL on its own thread. The URL is already out of the queue, so if the send fails it is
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
		int response = new ApiClient(context)
				.get(this.url.toString()).getStatusCode();
	}
}
