package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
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
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    if (url.startsWith("mailto:"))
	    {
	        MailTo mt = MailTo.parse(url);
	        Intent i = TermsAndConditionsActivity.buildEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
	        activity.startActivity(Intent.createChooser(i, "Send Email..."));
	        view.reload();
	    }
	    else
	    {
	        view.loadUrl(url);
	    }
	    return true;
	}

	
}
