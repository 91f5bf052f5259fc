package com.welrenex.android.sdk.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

import com.welrenex.android.sdk.system.activation.ApiUrlBuilder;
import com.welrenex.android.sdk.system.activation.ScreenUtils;
import com.welrenex.android.sdk.system.webview.CookieSyncWebView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The Class BannerView.
 */
public class BannerView extends FrameLayout implements OnTouchListener
{

	/** The Constant TAG. */
	static final String TAG = BannerView.class.getSimpleName();

	/** The Constant ABOUT_BLANK. */
	public static final String ABOUT_BLANK = "about:blank";

	/** The listerner of banner.*/
	private final ArrayList<OCBannerAdListener> listeners = new ArrayList<OCBannerAdListener>();

	/** The currect URL for loading. */
	String currentUrl;

	/**
	 * Set from getVisibility at construction, then by onWindowVisibilityChanged.
	 */
	boolean visible;

	/**
	 * Last section used for ad URLs. A later load that passes null keeps it.
	 */
	private String section = "";

	private Handler handler = new Handler();
	
	private BroadcastReceiver screenReceiver;

	/** The context. */
	Context context;

	/** The api's url creator class. */
	private ApiUrlBuilder urlProvider;

	/** The web view. */
	CookieSyncWebView webView;

	/**
	 * Instantiates a new ad banner.
	 * 
	 * @param context
	 *            the context
	 */
	public BannerView(Context context)
	{
		this(context, null);
	}

	/**
	 * Instantiates a new ad banner.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attributes
	 */
	public BannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setupWebView();
		visible = this.getVisibility() == View.VISIBLE;

		// Registered on the given context. destroy() unregisters it, so destroy should be called
		// when the banner is dropped.
		registerScreenReceiver();
	}

	private FrameLayout.LayoutParams createLayoutParams(Point screenSizePx)
	{
		return createBannerLayoutParams(screenSizePx);
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	final void notifyReceivedError(BannerView view, int errorCode)
	{
		/** Notify the listerners of error*/
		for (OCBannerAdListener listener : listeners)
		{
			listener.onAdFailed(view, errorCode);
		}
	}

	/**Start the load of ad.*/
	final void loadAdFromSection(String section, String response, String body)
	{
		// A null section keeps the previous one, which lets a visibility reload reuse it. Sections
		// over 20 characters are cut to their first 20 characters.
		if (section != null && section.length() > 20) {
			this.section = section.substring(0, 20);
		} else {
			if (section != null) {
				this.section = section;
			}
		}

		// A fresh UUID per request makes each URL differ, even for the same section and screen
		// size.
		String uuid = UUID.randomUUID().toString();
		Point screenSizeInDp = ScreenUtils.getScreenSizeDp(context);
		// Only builds the URL. The WebView loads it in onWindowVisibilityChanged,
		// onConfigurationChanged or loadBannerAd.
		currentUrl = urlProvider.getBannerAdUrl(uuid, this.section, String.valueOf(screenSizeInDp.x), String.valueOf(screenSizeInDp.y));
	}

	private FrameLayout.LayoutParams createBannerLayoutParams(Point screenSizeInDp)
	{
		FrameLayout.LayoutParams bannerLayoutParams = null;

		// Screen width in dp picks the size: under 320 is small, 320 to 727 is medium, 728 and up
		// is large. A 360 dp wide screen gets 320x50 dp. The three ranges cover every width, so
		// the result is never null.
		if (screenSizeInDp.x < BannerSize.BANNER_MEDIUM.getWidth())
		{

			// The ad is small banner
			bannerLayoutParams = new FrameLayout.LayoutParams(
					ScreenUtils.dipToPixelsRounded(BannerSize.BANNER_SMALL.getWidth(), context), ScreenUtils.dipToPixelsRounded(
							BannerSize.BANNER_SMALL.getHeight(), context));
			bannerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		}
		else if (screenSizeInDp.x >= BannerSize.BANNER_MEDIUM.getWidth()
				&& screenSizeInDp.x < BannerSize.BANNER_LARGE.getWidth())
		{

			// The ad is medium banner
			bannerLayoutParams = new FrameLayout.LayoutParams(ScreenUtils.dipToPixelsRounded(
					BannerSize.BANNER_MEDIUM.getWidth(), context),
					ScreenUtils.dipToPixelsRounded(BannerSize.BANNER_MEDIUM.getHeight(),
							context));
			bannerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		}
		else if (screenSizeInDp.x >= BannerSize.BANNER_LARGE.getWidth())
		{

			// The ad is large banner
			bannerLayoutParams = new FrameLayout.LayoutParams(ScreenUtils.dipToPixelsRounded(
					BannerSize.BANNER_LARGE.getWidth(), context),
					ScreenUtils.dipToPixelsRounded(BannerSize.BANNER_LARGE.getHeight(), context));
			bannerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		}

		return bannerLayoutParams;
	}

	private void setupWebView()
	{
		urlProvider = ApiUrlBuilder.getInstance(context);
		webView = new CookieSyncWebView(context);
		// urlProvider and webView must exist before this call, because updateLayout sets the
		// WebView's layout params.
		updateLayout();
		webView.setWebViewClient(new BannerWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new BannerChromeClient(this));

		// Required to scroll multi-density images
		webView.getSettings().setUseWideViewPort(true);

		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// Touches pass through onTouch, which swallows moves so the ad does not scroll.
		webView.setOnTouchListener(this);
		addView(webView);
	}

	/**Layout of banner according to ad size.*/
	private void updateLayout()
	{
		BannerView.class.getSimpleName();

		Point screenSizeInDp = ScreenUtils.getScreenSizeDp(context);
		FrameLayout.LayoutParams layoutPrams = createLayoutParams(screenSizeInDp);

		layoutPrams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		webView.setLayoutParams(layoutPrams);
		webView.invalidate();
		webView.requestLayout();
	}
	
	/**
	 * register the {@link BroadcastReceiver} for notify the screen state.
	 */
	private void registerScreenReceiver() {
		screenReceiver = new ScreenStateReceiver(this);
		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, screenStateFilter);
	}

	/**
	 * unregister the {@link BroadcastReceiver}. 
	 */
	private void unregisterScreenReceiver() {
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			// Ignored: the receiver may not be registered any more.
		}
	}

	/**Notify the listerners of ad is loaded successfully.*/
	final void notifyAdLoaded(BannerView Banner)
	{
		for (OCBannerAdListener listener : listeners)
		{
			listener.onAdLoaded(Banner);
		}
	}

	/**Notify the listerners of ad is started to load the web page. */
	final void notifyPageStarted(BannerView Banner)
	{
		for (OCBannerAdListener listener : listeners)
		{
			listener.onAdStarted(Banner);
		}
	}

	/**Notify the listerners of ad is clicked. */
	final void notifyAdClicked(BannerView banner)
	{
		for (OCBannerAdListener listener : listeners)
		{
			listener.onAdClicked(banner);
		}
	}
	
	
	public void destroy() {
		// After this, no listener gets callbacks, and currentUrl is about:blank.
		unregisterScreenReceiver();
		this.listeners.clear();
		this.currentUrl = ABOUT_BLANK;
		removeAllViews();
	}
	
	/**Start to load the ad for the section. */
	public void loadBannerAd(String section)
	{		
		loadAdFromSection(section, null, null);
		if (getWindowVisibility() == VISIBLE)
		{
			webView.loadUrl(currentUrl);
		}
	}

	/**
	 * Handle the changes in the configuration of the device
	 * 
	 * @param newConfiguration
	 *            the Configuration
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfiguration)
	{

		super.onConfigurationChanged(newConfiguration);

		// Rebuilds the URL for the new screen size and reloads it before resizing the WebView.
		String uuid = UUID.randomUUID().toString();
		Point screenSizeInDp = ScreenUtils.getScreenSizeDp(context);

		currentUrl = urlProvider.getBannerAdUrl(uuid, section, String.valueOf(screenSizeInDp.x),
				String.valueOf(screenSizeInDp.y));

		webView.loadUrl(currentUrl);

		updateLayout();
	}

	/**
	 * Handle the layout of the view
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (changed)
		{
			// Posted rather than called directly, so the extra layout request runs after this
			// layout pass ends.
			handler.post(new LayoutRunnable(this));
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		super.onRestoreInstanceState(state);
	}

	/**
	 * Block scrolling of the WebView
	 * 
	 * @param v
	 *            the view
	 * @param event
	 *            the motion event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		if (v.getId() == webView.getId())
		{
			// Only drags are consumed. Down and up still reach the WebView, so taps keep working.
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Change the state of the view
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{

		super.onWindowVisibilityChanged(visibility);

		if (visibility == VISIBLE)
		{
			visible = true;

			// Reload the ad if it was cleared
			if (currentUrl != null && currentUrl.equals(ABOUT_BLANK))
			{
				// The null section keeps the last one. A new URL with a new UUID is built.
				loadAdFromSection(null, null, null);
			}
		}
		else
		{
			visible = false;
			// about:blank marks the ad as cleared, so the next time the window becomes visible the
			// ad is reloaded.
			currentUrl = ABOUT_BLANK;
		}
		// Runs in both branches. Hidden loads about:blank; visible loads the current or rebuilt
		// URL.
		webView.loadUrl(currentUrl);
	}

	/** Add a listener. */
	public void setOCBannerAdListener(OCBannerAdListener listener)
	{
		// Duplicates are not checked, so a listener added twice is called twice.
		this.listeners.add(listener);
	}

}
