package com.welrenex.android.sdk.system.network;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * The SDK's one HTTP client, shared by every request thread, and its cookie store, which the SDK's
 * web views and the app's own clients share too.
 */
public class HttpClientFactory {

	private static final CookieStore cookieStore = new BasicCookieStore();

	private static DefaultHttpClient httpClient = null;

	public static CookieStore getCookieStore(Context context) {
		return cookieStore;
	}

	public static synchronized HttpClient getHttpClient(Context context) {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
			httpClient.setCookieStore(getCookieStore(context));
		}
		return httpClient;
	}
}
