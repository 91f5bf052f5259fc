/*
 * Full-screen activity that shows one interstitial ad page, then sends an optional PendingIntent.
 * onCreate reads the funnel id (a random UUID if absent), the app section and the next intent from
 * the launch intent. It builds the ad URL from these and the display size, and sets up the WebView
 * with AdWebViewClient, AdChromeClient and AdJsBridge; onResume then loads currentUrl. Those
 * helpers reach back into webView, currentUrl and finishOnResume, so these stay package-visible.
 * finish sends the next intent before closing, so back, decline, load errors and link taps all
 * send it when they end the ad.
 */
package com.welrenex.android.sdk.interstitials;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;
import com.welrenex.android.sdk.system.activation.ScreenUtils;

import java.util.UUID;

public class InterstitialAd extends Activity
{
    /**
     * Made visible by AdWebViewClient.onPageFinished.
     */
    WebView webView;
    private PendingIntent nextIntent;
    private String funnelId;
    private ApiUrlBuilder settings;
    private FrameLayout container;
    /**
     * Set by buildUrl, updated by AdWebViewClient at each page start and saved across recreation;
     * onResume loads whatever it holds.
     */
    String currentUrl;
    private String appSection;
    
    /**
     * Set by AdWebViewClient when a link goes to another app, so the next onResume closes the ad.
     */
    boolean finishOnResume = false;
    
    /**
     * Overwrites currentUrl with a fresh ad URL built from the display size returned now,
     * replacing any page navigated to since.
     */
    private void buildUrl(String funnelId, String appSection) 
    {
        Point displaySize = ScreenUtils.getDisplaySize(getApplicationContext());
        int width = displaySize.x;
        int height = displaySize.y;
        currentUrl = settings.getInterstitialAdUrl(funnelId, appSection, width, height);
    }
    
    @Override
    public void finish()
    {
        // A null nextIntent means nothing follows the ad; a cancelled PendingIntent is only
        // printed, and the activity still closes.
        if (nextIntent != null)
        {
            try
            {
                nextIntent.send();
            }
            catch (CanceledException e)
            {
                e.printStackTrace();
            }
        }
        
        super.finish();
    }
    
    @Override
    public void onBackPressed()
    {
        // Back is reported as a successful user exit, not as an error.
        InterstitialHelper.sendAdStatus(getApplicationContext(), true, "User Control Exit");
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientation changes reach this method only if the manifest declares them in
        // configChanges. In that case the URL is rebuilt for the new size and reloaded in place
        // without recreating the activity. An undefined orientation skips the reload.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            buildUrl(funnelId, appSection);
            webView.loadUrl(currentUrl);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the views created below use the full-screen theme.
        this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        
        settings = ApiUrlBuilder.getInstance(getApplicationContext());
        
        funnelId = getIntent().getStringExtra("funnelId");
        // create a funnel ID if this hasn't been passed in
        if (funnelId == null)
        {
            funnelId = UUID.randomUUID().toString();            
        }

        appSection = getIntent().getStringExtra("appSection");
        
        if(getIntent() != null && getIntent().getExtras().containsKey("nextIntent"))
        {
            // Without a nextIntent extra, finish sends nothing.
            nextIntent = getIntent().getParcelableExtra("nextIntent");
        }
        else
        {
            nextIntent = null;
        }

        // Needs settings and funnelId, so it must run after the lines above; the page itself is
        // loaded in onResume, not here.
        buildUrl(funnelId, appSection); 

        if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        container = new FrameLayout(this);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.BLACK);
        
        Window wind = this.getWindow();
        wind.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setVisibility(WebView.INVISIBLE);

        final ProgressBar progress = new ProgressBar(getApplicationContext());
        FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressLayout.gravity = Gravity.CENTER;
        progress.setLayoutParams(progressLayout);
        progress.setIndeterminate(true);

        // Exposed to the page as window.Android; its onDecline closes this activity.
        webView.addJavascriptInterface(new AdJsBridge(this), "Android");
        container.addView(webView);
        container.addView(progress);

        webView.setWebViewClient(new AdWebViewClient(this, progress));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AdChromeClient(this));

    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate and before onResume, so the saved page
        // replaces the URL that buildUrl just made.
        if (savedInstanceState.containsKey("currentUrl"))
        {
            this.currentUrl = savedInstanceState.getString("currentUrl");
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // After a link has opened another app, coming back ends the ad instead of reloading it.
        if (finishOnResume) {
            finish();
        } else {
            webView.loadUrl(currentUrl);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stores the latest page so a recreated activity reloads it instead of a fresh ad URL.
        outState.putString("currentUrl", currentUrl);        
        super.onSaveInstanceState(outState);
    }
    
}
