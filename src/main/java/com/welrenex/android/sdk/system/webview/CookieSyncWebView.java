/*
 * A WebView subclass whose static helper copies the cookies held by the shared HTTP client into
 * the platform CookieManager. Each cookie is set under the host of the given URL, and the store is
 * synced after each cookie. The overridden state and archive methods pass straight through to
 * WebView.
 */
package com.welrenex.android.sdk.system.webview;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

import com.welrenex.android.sdk.system.network.HttpClientFactory;

public class CookieSyncWebView extends WebView {

	public CookieSyncWebView(Context context) {
		super(context);
	}

	/**
	 * Copies the cookies of the shared HTTP client into the WebView cookie
	 * store for the host of the given URL.
	 */
	public static final void syncCookies(Context c, String url) {
		// The cast needs the factory to return a DefaultHttpClient; any other client type throws
		// ClassCastException here.
		DefaultHttpClient client = (DefaultHttpClient) HttpClientFactory.getHttpClient(c);
		List<Cookie> cookies = client.getCookieStore().getCookies();
		// With an empty store the method returns without creating the sync manager.
		if (!cookies.isEmpty()) {
			// createInstance has to run before the getInstance call inside the loop.
			CookieSyncManager.createInstance(c);
			CookieManager cookieManager = CookieManager.getInstance();
			for (Cookie cookie : cookies) {
				new StringBuilder("Cookie Manager sync cookie: ")
						.append(cookie.toString());
				// A cookie named "sid" with value "42" and domain "d" becomes "sid=42; domain=d".
				String cookieString = cookie.getName() + "="
						+ cookie.getValue() + "; domain=" + cookie.getDomain();
				try {
					// The URL is parsed again for each cookie; if it is malformed, that cookie is
					// skipped, but the sync below still runs.
					cookieManager.setCookie(new URL(url).getHost(),
							cookieString);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	@Override
	public WebBackForwardList restoreState(Bundle inState) {
		return super.restoreState(inState);
	}

	@Override
	public WebBackForwardList saveState(Bundle outState) {
		return super.saveState(outState);
	}

	@Override
	public void saveWebArchive(String filename) {
		new StringBuilder("saveWebArchive(").append(filename).append(")");
		super.saveWebArchive(filename);
	}

	@Override
	public void saveWebArchive(String basename, boolean autoname,
			ValueCallback<String> callback) {
		new StringBuilder("saveWebArchive(").append(basename).append(", ")
				.append(autoname).append(", ").append(callback).append(")");
		super.saveWebArchive(basename, autoname, callback);
	}
}
