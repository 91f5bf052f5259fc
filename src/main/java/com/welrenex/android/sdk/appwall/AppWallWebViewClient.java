package com.welrenex.android.sdk.appwall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

class AppWallWebViewClient extends WebViewClient {

	AppWallWebViewClient(AppWallFragment fragment) {
		this.fragment = fragment;
	}

	final AppWallFragment fragment;

	@Override
	public void onPageFinished(WebView view, String url) {

		// Relies on onViewCreated having built messageView and progressBar, which happens before
		// this client is attached.
		fragment.messageView.setVisibility(View.INVISIBLE);
		fragment.getWebView().setVisibility(View.VISIBLE);
		fragment.progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.getWebView().setVisibility(View.INVISIBLE);
		fragment.url = url;
		CookieSyncWebView.syncCookies(fragment.getActivity()
				.getApplicationContext(), url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = true;
		fragment.progressBar.setVisibility(View.VISIBLE);
		fragment.getWebView().setVisibility(View.INVISIBLE);

		// After a successful hand-off to another app, url is cleared and returning true keeps the
		// WebView from loading the link.
		if (url != null && url.startsWith("market://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);

				fragment.url = null;
				return true;
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(
						fragment.getActivity(),
						"An error occurred. Your device must have Google Play Store installed.",
						1).show();

				fragment.manager.sendStatus(fragment.getActivity(), true,
						"Google Play Not Installed");
				fragment.progressBar.setVisibility(View.INVISIBLE);
				fragment.getWebView().setVisibility(View.VISIBLE);
			}
		} else {
			// Any other url is loaded explicitly, and true is returned.
			fragment.getWebView().loadUrl(url);
			handled = true;
		}

		return handled;
	}

}
