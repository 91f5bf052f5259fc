/*
 * Shows an app wall in a full-window web view, loading either a cached HTML markup string or a
 * request URL. A subclass calls readIntentExtras to read the intent extras and check them through
 * initialize, which needs a base URL and exactly one of markup or URL. The subclass's setupView
 * then calls getAppWallView, which builds the view lazily and starts loading on its first call
 * only. Before each configuration change the web view is taken out of the content view and
 * setupView runs again, and the web view's state is written to and read back from the
 * saved-instance bundle.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base activity for displaying the AppWall. This activity supports two modes of operation:
 * display from request URL or display from markup cache. 
 */
abstract class AppWallBaseActivity extends Activity {
	
	/**
	 * Set by getAppWallView to the web view inside appWallView and null until then, which
	 * onConfigurationChanged checks before removing it.
	 */
	private AdWebView webView;
	private AdContainer appWallView;

	@SuppressLint("InlinedApi")
	public static void enableHardwareAcceleration(Window window) {
		// enable hardware acceleration for Honeycomb+ devices
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Giving the same value as both flags and mask turns on only the hardware acceleration
			// bit and leaves the window's other flags as they were.
			window.setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			
			ObderenLog.info("obderen.DispAppWallBase", "Use hardware acceleration has been enabled for AppWall window");
		}
	}
	
	public static void loadUrl(WebView webView, String requestUrl) {
		ObderenLog.info("obderen.DispAppWallBase", "Loading AppWall using request URL: " + requestUrl);
		webView.loadUrl(requestUrl);
	}
	
	public static void loadCachedMarkup(WebView webView, String markup, String baseUrl) {
		ObderenLog.info("obderen.DispAppWallBase", "Loading AppWall using cached markup");
		String encoding = "utf-8";
        String mimeType = "text/html";
        
        // The base URL lets relative links and resources in the markup resolve as if the page had
        // been loaded from it; passing null as the history URL sets none for this load.
        webView.loadDataWithBaseURL(baseUrl, markup, mimeType, encoding, null /* history */);
	}
	
	
	/**
	 * Base URL is required for all url resolutions in DOM when using loadDataWithBaseURL
	 */
	private String baseUrl;
	private String markupCache;
	private String requestUrl;
	
	/**
	 * Throws IllegalStateException when baseUrl is null, or when markupCache and requestUrl are
	 * both set or both null; e.g. markup "<html>" with a null URL passes, while both non-null
	 * fails. The fields are assigned only after every check passes.
	 */
	private void initialize (String baseUrl, String markupCache, String requestUrl) {
		
		if (baseUrl == null) {
			throw new IllegalStateException("Base URL must be supplied to init()");
		}
		
		if (markupCache != null && requestUrl != null) {
			throw new IllegalStateException("Either landing page cache or request URL should be supplied, but not both");
		}
		
		if (markupCache == null && requestUrl == null) {
			throw new IllegalStateException("Landing page cache or request URL must be supplied");
		}
		
		// check if in online mode
		checkConnection();
		
		this.baseUrl	 	= baseUrl;
		this.markupCache 	= markupCache;
		this.requestUrl = requestUrl;
	}
	
	private void checkConnection() {
		// if there is no connection, the activity is finished
		Context context = this;
		// finish() only asks for the activity to close; initialize still returns normally and
		// stores its fields afterwards.
		if (!NetworkUtil.isOnline(context)) {
			ObderenLog.info("obderen.DispAppWallBase", "No internet connection for AppWall display ... finishing()");
			finish();
		} 		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private AdContainer createAppWallView () {
		
		// create a new web view and load markup into it
		this.appWallView = new AppWallView(this, baseUrl);
		
		// set flags for dialog to appear in full-screen
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// MATCH_PARENT in both dimensions makes the window fill the screen, and the change takes
		// effect through setAttributes.
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.width  = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		
		return this.appWallView;
		
	}
	
	protected void readIntentExtras() {
		Intent intent = getIntent();

		// The presence of the markup extra selects cache mode; otherwise the URL extra is read, so
		// when neither extra is present initialize throws.
		if (intent.hasExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA")) {
			
			String baseUrl = intent.getStringExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA");
            String markup = intent.getStringExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA");
            initialize(baseUrl, markup, null);
        } 
		else {
        	String baseUrl  = intent.getStringExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA");
            String adUrl 	= intent.getStringExtra("com.obderen.sdk.APP_WALL_URL_EXTRA");
            initialize(baseUrl, null, adUrl);
        }
		
		// Hardware acceleration is on by default when the extra is absent.
		if (intent.getBooleanExtra("com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA", true)) {
            enableHardwareAcceleration(this.getWindow());
        }
	}
	
	protected abstract void setupView ();
	protected abstract ViewGroup getContentView ();
	
	/**
	 * Creates the view and starts exactly one load on the first call; later calls return the same
	 * instance, so setupView can call this repeatedly without reloading the page.
	 */
	public AdContainer getAppWallView () {
		if (this.appWallView != null) {
			return this.appWallView;
		}
		
		this.appWallView = createAppWallView();
		webView = appWallView.getWebView();
		
		if (markupCache != null) {
			AppWallBaseActivity.loadCachedMarkup(webView, markupCache, baseUrl);
        }
        else {
        	AppWallBaseActivity.loadUrl(webView, requestUrl);
        }
		
		return this.appWallView;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	// detach the web view before the layout is set up again for the new configuration
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		
		if (webView != null && getContentView() != null) {
			getContentView().removeView(webView);
		}
		
        ObderenLog.debug("obderen.DispAppWallBase", "Reconfiguring .... ");
	    super.onConfigurationChanged(newConfig);
	    ObderenLog.debug("obderen.DispAppWallBase", "Configuration Change");
	    // In the full-screen subclass, setupView adds the wall view again if it has no parent and
	    // otherwise only resets its layout params.
	    setupView();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ObderenLog.debug("com.obderen.sdk", "Restoring WebView state");
        // Reads back the history and page state that onSaveInstanceState put into the bundle; it
        // uses the webView field that getAppWallView sets.
        webView.restoreState(savedInstanceState);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ObderenLog.debug("com.obderen.sdk", "Saving WebView state");
        // Saving after super puts the activity's own state and the web view's state into the same
        // bundle.
        webView.saveState(outState);
    }
	
	
	/**
	 * Ad container whose web view has JavaScript on, no caching and high render priority; the
	 * constructor's second argument is stored as the web view's lastUrl, and getAppWallView passes
	 * the base URL there.
	 */
	public static class AppWallView extends AdContainer {

		@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
		public AppWallView (Context context, String adUrl) {
			super(context);

			AdWebView webView = getWebView();
			webView.lastUrl = adUrl;  // store the ad's URL
			// LOAD_NO_CACHE makes each load fetch from the network instead of the web view's
			// cache.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			
			setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	}
}
