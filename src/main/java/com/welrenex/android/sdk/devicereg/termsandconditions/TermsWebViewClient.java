/*
 * Handles page events in the terms WebView: it reveals the page and hides the spinner when loading
 * ends, and it syncs cookies at each page start. It cancels loads with certificate errors. Link
 * taps are split into a mail chooser, an in-view load for the same origin, or an outside app.
 */
package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

class TermsWebViewClient extends WebViewClient {
	
	final TermsAndConditionsActivity activity;
	final CookieSyncWebView webView;
	final ProgressBar progressBar;
	
	TermsWebViewClient(TermsAndConditionsActivity activity, CookieSyncWebView webView, ProgressBar progressBar) {
		this.activity = activity;
		this.webView = webView;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView webView, String url)
	{
		this.webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon)
	{
		super.onPageStarted(webView, url, favicon);
		CookieSyncWebView.syncCookies(activity.getApplicationContext(), url);
	}

	@Override
	public void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		// cancel aborts the load for every certificate error.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    if (url.startsWith("mailto:"))
	    {
	        MailTo mt = MailTo.parse(url);
	        Intent i = TermsAndConditionsActivity.buildEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
	        activity.startActivity(Intent.createChooser(i, "Send Email..."));
	        // Returning true below already keeps the WebView from loading the mailto URL itself.
	        view.reload();
	    }
	    else if (isSameOrigin(view.getUrl(), url))
	    {
	        // Same-origin links are loaded explicitly, because returning true stops the WebView's
	        // own navigation.
	        view.loadUrl(url);
	    }
	    else
	    {
	        try {
	            // Links to other origins go to an outside app; if no app handles the URL, the tap
	            // is ignored.
	            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        } catch (ActivityNotFoundException e) {
	            // no application can handle this link
	        }
	    }
	    return true;
	}

	private static boolean isSameOrigin(String currentUrl, String targetUrl) {
	    if (currentUrl == null) {
	        return false;
	    }
	    Uri current = Uri.parse(currentUrl);
	    Uri target = Uri.parse(targetUrl);
	    return current.getHost() != null && current.getHost().equalsIgnoreCase(target.getHost())
	            && current.getScheme() != null && current.getScheme().equalsIgnoreCase(target.getScheme())
	            && current.getPort() == target.getPort();
	}

	
}
