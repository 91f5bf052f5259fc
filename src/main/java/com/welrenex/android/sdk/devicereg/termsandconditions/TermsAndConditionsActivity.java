/*
 * Shows the terms page full screen in a CookieSyncWebView, with a spinner until the page loads.
 * onCreate reads the funnel id, terms version and eligible ad types from the launching intent and
 * sends one analytics step per eligible type. It then loads the terms URL built from the version
 * and the type list. The page answers through the TermsJsBridge registered as Android, which reads
 * funnelId from this activity. TermsWebViewClient reveals the page and routes its links.
 */
package com.welrenex.android.sdk.devicereg.termsandconditions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;
import com.welrenex.android.sdk.system.event.AnalyticsTracker;
import com.welrenex.android.sdk.system.event.FunnelData;
import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

import java.util.ArrayList;

/*
 * The Terms and Conditions Activity displays the terms and conditions
 * in a webview and exposes a JS Bridge through which the page
 * sends the accept or decline event.
 */
public class TermsAndConditionsActivity extends Activity
{

	private ArrayList adTypesEligible;
	/**
	 * Package-visible so TermsJsBridge can read it when the page accepts or declines.
	 */
	String funnelId;
	
    /**
     * Builds an ACTION_SEND intent of type message/rfc822 from the mailto fields that
     * TermsWebViewClient parses, with the single recipient wrapped in an array.
     */
    static Intent buildEmailIntent(String to, String subject,
            String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // An orientation already requested is kept; only an unspecified one is forced to portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Setup layout
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.setBackgroundColor(Color.BLACK);
        
        final CookieSyncWebView webView = new CookieSyncWebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Stays hidden until TermsWebViewClient.onPageFinished shows it and hides the spinner, so
        // the black frame and spinner are seen while the page loads.
        webView.setVisibility(WebView.INVISIBLE);
        
		final ProgressBar progress = new ProgressBar(this);
		FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		progressLayout.gravity = Gravity.CENTER;
		progress.setLayoutParams(progressLayout);
		progress.setIndeterminate(true);
		
        frame.addView(webView);
        // Added after the WebView so the spinner is drawn on top of it.
        frame.addView(progress);

        
        // Gather URL extras
        Intent i = getIntent();
        funnelId = i.getStringExtra("funnelId");
        String termsVersion = i.getStringExtra("termsVersion");
        
		adTypesEligible = (ArrayList) i.getSerializableExtra("adTypesEligible");
		AnalyticsTracker tracker = AnalyticsTracker.getInstance(this, "AnchoSDK");
		
		// Without the extra nothing is tracked; otherwise one UserActivationStep event is sent per
		// eligible type, with the type's toString as the last FunnelData value, so two types give
		// two events.
		if (adTypesEligible != null) {
			for(int j = 0; j < adTypesEligible.size(); j++) {
				tracker.track(this, "UserActivationStep", 
						new FunnelData(funnelId, "EULA_REVIEW", "EULA_Review", adTypesEligible.get(j).toString()).getValues(), null);
			}
		}

		// Set before loadUrl so the page-start and page-finished callbacks fire for the first
		// page.
		webView.setWebViewClient(new TermsWebViewClient(this, webView, progress));

		ApiUrlBuilder settings = ApiUrlBuilder.getInstance(getApplicationContext());

		new StringBuilder("Started Terms & Conditions Activity. URL: ").append(settings.getTermsUrl(termsVersion, adTypesEligible));
		webView.loadUrl(settings.getTermsUrl(termsVersion, adTypesEligible));
		webView.getSettings().setJavaScriptEnabled(true);
		// The page reaches the bridge as window.Android; the type list passed here is the one sent
		// with accept or decline.
		webView.addJavascriptInterface(new TermsJsBridge(this, this, adTypesEligible), "Android");
		    
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new TermsChromeClient(this));
    }


}
