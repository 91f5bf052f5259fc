/*
 * Turns the banner WebView's callbacks into BannerView notices: page start and finish report
 * started and loaded, errors report failure and clear the banner's child views, and SSL errors
 * cancel the load. A loading flag, set in onPageStarted and cleared in onPageFinished, separates
 * page loads from taps, so a navigation counts as a click only while no page is loading.
 */
package com.welrenex.android.sdk.banner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

/**
 * The Class BannerWebViewClient.
 */
class BannerWebViewClient extends WebViewClient
{

	final BannerView banner;
	/**
	 * True from onPageStarted to onPageFinished; while set, shouldOverrideUrlLoading reports no
	 * click and lets the WebView follow the URL.
	 */
	private boolean loading = false;

	BannerWebViewClient(BannerView bannerAd)
	{
		super();
		banner = bannerAd;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Only the finish of the current ad URL counts as loaded; about:blank, which BannerView
		// loads when its window is hidden, and older URLs are skipped.
		if (!url.equals(BannerView.ABOUT_BLANK) && (banner.currentUrl != null && url.equals(banner.currentUrl)))
		{
			banner.notifyAdLoaded(banner);
		}

		loading = false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if (!url.equals(BannerView.ABOUT_BLANK))
		{
			CookieSyncWebView.syncCookies(banner.context, url);
			banner.notifyPageStarted(banner);
		}
		loading = true;
	}

	/** On Receive Error. */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		banner.notifyReceivedError(banner, errorCode);

		// If ad fails to load, remove it from view to prevent looking
		// loading
		banner.removeAllViews();
	}

	/**
	 * On Received the SSL Error: the page is not loaded.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		handler.cancel();
	}

	/**
	 * Should Override Url.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (!loading)
		{
			banner.notifyAdClicked(banner);
			if (url != null)
			{
				// Play Store links are handed to another app; failing that, a toast is shown.
				if (url.startsWith("market://"))

				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						banner.context.startActivity(intent);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(
								banner.context,
								"An error occurred. Your device must have Google Play Store installed.",
								Toast.LENGTH_LONG).show();
					}
					return true;
				}
				else
				{
					// Check originalURL
					if (!url.equals(view.getOriginalUrl()))
					{
						// Open in an external app
						try
						{

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

							banner.context.startActivity(intent);
						}
						catch (ActivityNotFoundException ex)
						{
							Toast.makeText(banner.context,
									"An error occurred. No app found to open link.",
									Toast.LENGTH_LONG).show();
						}
						// Returning true keeps the WebView from loading a link it sent to another
						// app, even when no app could open it.
						return true;
					}
				}
			}
		}
		// Returning false lets the WebView load the URL itself.
		return false;
	}
}
