/*
 * Handles page events for the InterstitialAd WebView. It shows the view when loading ends, keeps
 * the activity's currentUrl and cookies in step with each page start, closes the ad on load errors
 * and cancels certificate errors. Any link the page follows opens in another app and flags the
 * activity to finish on its next resume. If no app can take the link, or the URL is null, it shows
 * a toast, sends a failed status and closes the ad at once.
 */
package com.welrenex.android.sdk.interstitials;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

class AdWebViewClient extends WebViewClient {

	final InterstitialAd ad;
	final ProgressBar progressBar;

	AdWebViewClient(InterstitialAd Ad, ProgressBar progressBar) {
		this.ad = Ad;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView webView, String url)
	{
		ad.webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon)
	{
		super.onPageStarted(webView, url, favicon);
		// Keeping currentUrl current lets onSaveInstanceState store the page actually shown, and
		// onResume reloads that page.
		ad.currentUrl = url;
		CookieSyncWebView.syncCookies(ad.getApplicationContext(), url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Any reported load error closes the ad, and InterstitialAd.finish then sends the pending
		// next intent.
		ad.finish();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
        handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

	    // Set before any branch, so after another app takes the link, coming back to the ad
	    // finishes it in onResume instead of reloading.
	    ad.finishOnResume = true;
	    
	    if (url != null && url.startsWith("market://")) {
	        try {
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            ad.startActivity(intent);
	        } catch (ActivityNotFoundException ex) {
	            Toast.makeText(ad.getApplicationContext(),
	                    "An error occurred. Your device must have Google Play Store installed.",
	                    Toast.LENGTH_LONG).show();
	            InterstitialHelper.sendAdStatus(ad.getApplicationContext(), false, "Ad displayed, but user did not have Google Play installed");	            
	            ad.finish();
	        }
	    } else if (url != null) {	                        
            try {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ad.startActivity(linkIntent);                    
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(ad.getApplicationContext(),
                        "An error occurred. No app found to open link.",
                        Toast.LENGTH_LONG).show();
                InterstitialHelper.sendAdStatus(ad.getApplicationContext(), false,"Ad displayed, but user did not have an app installed to handle the link");                        
                ad.finish();
            }
	    }
	    else
	    {
		    Toast.makeText(ad.getApplicationContext(),
		            "An error occurred. URL invalid.",
		            Toast.LENGTH_LONG).show();
		    
	        InterstitialHelper.sendAdStatus(ad.getApplicationContext(), false, "Ad displayed, but url was null.");
	        ad.finish();
	    }
	    // Returning true keeps every link out of the ad WebView itself.
	    return true;

	}

}
