/*
 * Performs a GET on a URL after checking the connection state, requires a 200 response, and passes
 * the buffered response body and its content encoding to the subclass's handleStream. The stream
 * and the connection are closed whenever fetch ends.
 */
package com.evririo.lockscreen.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;

import com.evririo.lockscreen.receivers.ConnectionStateListener;

/**
 * Fetches a URL and hands the response stream to the subclass
 * 
 * 
 */
public abstract class HttpFetcher<T> {
	private static final String TAG = HttpFetcher.class.getSimpleName();

	public static class FetchException extends Exception {
        public FetchException(Throwable error) {
            super(error);
        }
    }

    /**
     * Requests a file from the URL
     *
     * @param url            the file to fetch
     */
    public void fetch(URL url) throws IOException, HttpException, FetchException {
		// abort early when there is no connection
		if (!ConnectionStateListener.getInstance().isConnectedNow()) {
			Log.w(TAG, "No Connection available. Aborting...");
			// Returns without an exception, so the caller cannot tell a skipped fetch from one
			// that handled a response.
			return;
		}

		int responseCode = -1;

		HttpURLConnection urlConnection = null;
		InputStream is = null;
		final long start = System.nanoTime();
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// The same 10000 ms limit applies to connecting and to each read.
			final int timeout = 10000;
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setReadTimeout(timeout);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			responseCode = urlConnection.getResponseCode();
			if (responseCode != 200) {
			    throw new HttpException("Server response code: " + responseCode);
			}

			is = new BufferedInputStream(urlConnection.getInputStream());
			// Null when the response has no Content-Encoding header.
			String encoding = urlConnection.getContentEncoding();
			// The stream is closed in the finally block once this returns, so the subclass must
			// read everything it needs here.
			handleStream(is, encoding);
		} finally {
			// responseCode stays -1 in this log when the request failed before a status was
			// received.
			Log.d(TAG, String.format("makeRequest finished. url=[%s] responseCode=%d execTime=%d ms",
					url, responseCode, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)));

			if (is != null) {
				is.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/** Handles the response stream */
	public abstract void handleStream(InputStream inputStream, String encoding) throws FetchException;
}
