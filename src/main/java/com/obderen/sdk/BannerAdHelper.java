/*
 * Shows a banner ad: createBanner builds the view tree and picks the markup source, and onCached
 * later replaces the markup and reloads the web view. Once started, a timer thread checks every 30
 * seconds whether the banner is on screen and, if so, posts refreshRunnable to the UI thread,
 * which asks the shared cache manager for new markup with this helper as callback.
 * ScalingBannerView measures the banner against its base size and hands the resulting scale to the
 * web view. State shared between these paths includes markup, usingCache, cachedBanner and
 * config.adSize.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obderen.markup.MarkupException;
import com.obderen.markup.MarkupFetcher;
import com.obderen.markup.MarkupResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds a banner ad view inside a two-level container and fills it from supplied, cached or
 * freshly fetched markup. Non-fixed sizes refresh every 30 seconds while visible. Fetched markup
 * arrives through onCached.
 */
public class BannerAdHelper implements AdCacheManager.CacheCallback {
	/**
	 * Static, so every helper reads and writes one cache, keyed here by banner size.
	 */
	public static final AdCacheManager cacheManager = new AdCacheManager();
	private Context context;
	private BannerAd config;
	private final BannerAdHelper self = this;
	private Timer refreshTimer;
	
	/**
	 * Written from the timer thread.
	 */
	private boolean visible = false;
	public Runnable refreshRunnable = new BannerRefresher(this);
	/**
	 * The container and its WebView are both null until createBanner runs.
	 */
	AdContainer webView;
	RefreshTimerTask refreshTask;
	AdWebView adView;
	String markup;
	private boolean usingCache = false;
	/**
	 * Non-null once the cache was used; from then on refreshAd always drops the cache entry for
	 * this size before fetching.
	 */
	private AdCacheManager.Pair2<String, BannerAdSize> cachedBanner;

	protected MarkupFetcher markupFetcher;
	protected MarkupResponse adRequest;

	public static ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(0, 0);

	/**
	 * Initializes the BannerAdHelper. Requires a banner configuration.
	 * @param markup - if supplied, will be used instead of downloaded markup. Save some time if you already have it.
	 */
	public BannerAdHelper(final Context context, final BannerAd config, final String markup) {
		this.markup = markup;
		this.config = config;
		this.context = context;
		this.markupFetcher = new MarkupFetcher();
		this.config.setBanner(this);
		this.adRequest = AdConfigFactory.createAdRequest(this.context, config, this.config.adSize.getAdTypeId());
	}
	/**
	 * Creates the container for an adview.
	 * @param constrained - whether this container has a fixed size, or can be collapsed.
	 * @return the outer container; its first child holds the ad view
	 */
	private FrameLayout buildContainer(Context context, boolean constrained) {
		// Add a border if we're using the cache.
		int borderColor = usingCache ? DrawingUtils.accentColor : Color.BLACK;
		// createBanner finds the inner view by child index 0, so backView must remain the first
		// child.
		FrameLayout parent = new FrameLayout(context);
		parent.setId(1);
		parent.setBackgroundColor(Color.TRANSPARENT);
		parent.setClipChildren(false);
		parent.setClipToPadding(false);
		RelativeLayout backView = new RelativeLayout(context);
		backView.setId(2);
		backView.setBackgroundDrawable(DrawingUtils.createBorderDrawable(borderColor));
		backView.setPadding(1, 1, 1, 1);
		// Only the width depends on constrained; the height always wraps its content.
		FrameLayout.LayoutParams backViewParams = new FrameLayout.LayoutParams(
				constrained ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backViewParams.gravity = Gravity.CENTER;
		backViewParams.setMargins(0, 0, 0, 0);
		parent.addView(backView, backViewParams);
		
		return parent;
	}
	private void loadAdData() throws MarkupException {
		// Supplied markup takes priority over both the cache and a fresh fetch.
		if (markup != null) {
			ObderenLog.verbose("obderen.BannerAdHelper", "loadAdData(): Markup provided, no need to download");
		} else {
			// Check the cache.
			cachedBanner = loadCachedBanner();
			if (cachedBanner != null) {
				ObderenLog.info("obderen.BannerAdHelper", "Using cached banner with size: " + cachedBanner.size);
				// override the fixed banner size to the new one.
				this.config.adSize = cachedBanner.size;
				this.markup = cachedBanner.markup;
				usingCache = true;
			} else {
				ObderenLog.info("obderen.BannerAdHelper", "Not using cached banner data!");
				// Actually load the data dynamically now.
				refreshAd();
			}
		}
	}
	/**
	 * Returns null when no cache manager is present or nothing suitable is cached.
	 */
	private AdCacheManager.Pair2<String, BannerAdSize> loadCachedBanner() {
		if (cacheManager == null) return null;
		return cacheManager.getCached(context, this.config.getAdParameters(), this.config.adSize, false);
	}
	@SuppressLint("NewApi")
	public BannerAdResult createBanner(BannerAdSize bannerSize, boolean mediumBanner) {
		ObderenLog.info("obderen.BannerAdHelper", "Banner Size: " + bannerSize.getWidth() + " " + bannerSize.getHeight());
		BannerAdResult result = new BannerAdResult(config);

		webView = new ScalingBannerView(context, bannerSize.getWidth(), bannerSize.getHeight());
		if (this.config.isFixedSize()) {
			// With autoShow off, onMeasure treats the width as flexible only when the parent gives
			// an EXACTLY width.
			webView.autoShow = false;
		}
		this.config.bannerListener = (ScalingBannerView)webView;

		adView = webView.getWebView();

		ViewGroup.LayoutParams frame = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		boolean fixedSize = this.config.isFixedSize();
		FrameLayout parent = buildContainer(context, fixedSize);
		result.setView(parent);
		ViewGroup backView = (ViewGroup)parent.getChildAt(0);
		backView.addView(webView, frame);
		try {
			loadAdData();
			if (usingCache) {
				// buildContainer ran before loadAdData set usingCache, so the border is repainted
				// here.
				backView.setBackgroundDrawable(DrawingUtils.createBorderDrawable(DrawingUtils.accentColor));
			}
		} catch (Exception ex) {
			result.setError(true);
			result.setErrorMessage("No banner ad available.");
			return result;
		}
		initWebView(adView, markup);
		return result;
	}
	/**
	 * Does nothing for fixed sizes, because startRefreshTimer returns early for them.
	 */
	public void start() {
		startRefreshTimer();
	}
	public void applyScale(int width, double height) {
		// Mode 0 sends the next onMeasure back into its scaling branch. The height argument is
		// passed on as the page scale to onSizeReady, on the WebView's message queue.
		webView.setMode(0);
		webView.getWebView().post(new BannerScaleTask(this, width, height));
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(WebView adView, String adHTMLCode) {
		// Without a web view this only logs; createBanner must run before initWebView or onCached
		// can load anything.
		if (adView == null) {
			ObderenLog.errorLog("obderen.BannerAdHelper", "initBannerAdUI() needs a webview");
		} else {
			adView.getSettings().setJavaScriptEnabled(true);
			adView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			adView.setPadding(0, 0, 0, 0);
			ObderenLog.debug("obderen.BannerAdHelper", "Banner Ad Markup: " + adHTMLCode);
			adView.loadData(adHTMLCode, "text/html", "utf-8");
		}
	}

	@Override
	public void onCached(String markup) {
		this.markup = markup;
		this.initWebView(adView, markup);
	}
	class RefreshTimerTask extends TimerTask {
		BannerAdHelper owner;
		/**
		 * Reused on each run to hold the visible rectangle.
		 */
		Rect size = new Rect();
		
		public RefreshTimerTask(BannerAdHelper owner) {
			this.owner = owner;
		}
		@Override
		// This is on a different thread so we can't get the visibility property.
		public void run() {
			Activity parentActivity = null;
			// Only an Activity can post to the UI thread, so with any other context the timer is
			// cancelled on its first run.
			if (Activity.class.isInstance(context)) { parentActivity = (Activity)context; }
			if (context != null && parentActivity != null && !parentActivity.isFinishing()) {
				// true when some part of the web view is on screen; hidden banners skip the
				// refresh.
				if (adView != null && adView.getLocalVisibleRect(size)) {
					visible = true;
				} else {
					visible = false;
				}

				if (visible) {
					parentActivity.runOnUiThread(refreshRunnable);
				}
				
			} else {
				cancel();
				stopRefreshTimer();
			}
		}
	}
	public void startRefreshTimer() {
		if (this.config.isFixedSize()) return;
		// Stopping first means repeated calls leave a single timer. The first run is 30 s after
		// scheduling, then every 30 s.
		stopRefreshTimer();
		this.refreshTimer = new Timer();
		this.refreshTask =  new RefreshTimerTask(this);
		this.refreshTimer.schedule(refreshTask, 30000 /* 30sec */, 30000 /* 30sec */);
	}
	public void stopRefreshTimer() {
		// Fields are nulled so the timer can be started again later.
		if (refreshTask != null) { refreshTask.cancel(); refreshTask = null; }
		if (refreshTimer != null) { refreshTimer.cancel(); refreshTimer = null; }
	}
	protected void refreshAd() {
		try {
			if (cachedBanner != null) {
				// remove the current cache entry.
				cacheManager.removeCache(this.config.adSize);
			}
			// Errors are only logged at debug level, and the current markup stays in place.
			cacheManager.cacheInterstitial(this.context, this.config.getAdParameters(), this.config.adSize, this);
		} catch (Exception ex) {
			ObderenLog.debug("obderen.BannerAdHelper", "Exception refreshing cache: " + ex.getMessage());
		}
	}
	/**
	 * Container that sizes the banner from its base size (e.g. 320x50). onMeasure chooses
	 * scaleType and onSizeChanged reads it. onSizeChanged stores the chosen scale as the mode, so
	 * later measures pass through unless a Unity player is found.
	 */
	static class ScalingBannerView extends AdContainer {
		public int baseWidth = 0;
		public int baseHeight = 0;
		int left, right, top, bottom;
		DrawingUtils.ImageScaleMode scaleType = DrawingUtils.ImageScaleMode.NONE;
		
		public ScalingBannerView(Context context, int width, int height) {
			super(context);
			this.baseWidth = width;
			this.baseHeight = height;
		}
		/**
		 * Walks a fixed path (root, child 0, child 1, child 0); a failed cast, a missing child or
		 * a null reached on the way all count as false.
		 */
		private boolean isUnityPlayer() {
			boolean result = false;
			try {
				ViewGroup rootView = (ViewGroup)this.getRootView();
				ViewGroup surfaceView = (ViewGroup)rootView.getChildAt(0);
				ViewGroup frameSurface = (ViewGroup)surfaceView.getChildAt(1);
				ViewGroup unityPlayer = (ViewGroup)frameSurface.getChildAt(0);
				result = unityPlayer.getClass().getName().contains("UnityPlayer");
			} catch (Exception ex) {
				// non fatal.
			}
			return result;
		}
		@Override
		public void onMeasure(int parentSpecWidth, int parentSpecHeight) {
			int pWidth = MeasureSpec.getSize(parentSpecWidth);
			int 	parentSpecWidthMode = MeasureSpec.getMode(parentSpecWidth);
			int pHeight = MeasureSpec.getSize(parentSpecHeight);
			int	parentSpecHeightMode = MeasureSpec.getMode(parentSpecHeight);
			if (pHeight == 0) {
				// A height of 0 is derived from the width at the base aspect ratio: base 320x50
				// with width 640 gives 100.
				pHeight = (int)(((float)this.baseHeight / (float)this.baseWidth) * pWidth);
			}
			double scale = 0;
			// Get surface view parent
			boolean unity = isUnityPlayer();
			// Do a kind of "measure everything" thing to determine the scaleType.
			if (getMode() == 0 || unity) {
				ObderenLog.debug("obderen.BannerAdHelper", String.format("onMeasure() MeasureSpec width=%d (%s) height=%d (%s)", pWidth, MeasureSpec.toString(parentSpecWidth), pHeight, MeasureSpec.toString(parentSpecHeight)));
				boolean flexibleWidth = this.autoShow || (parentSpecWidthMode == MeasureSpec.EXACTLY);
				boolean flexibleHeight = this.loading || (parentSpecHeightMode == MeasureSpec.EXACTLY);
				int newWidth = 0; int newHeight = 0;
				if (!flexibleWidth && !flexibleHeight) {
					// Best-fit, completely unknown height & width.
					this.scaleType = DrawingUtils.computeScaleMode(this.baseWidth, this.baseHeight, pWidth, pHeight);
					switch (scaleType) {
						// Example: parent height 100 against base height 50 gives 2.0.
						case HEIGHT: scale = Double.valueOf(pHeight) / Double.valueOf(this.baseHeight); break;
						case WIDTH: scale = Double.valueOf(pWidth) / Double.valueOf(this.baseWidth); break;
						case NONE: scale = 1.0; break;
						default: throw new UnsupportedOperationException("Unsupported scaleType: " + this.scaleType);
					}
					// Things start out tiny, and get super-scaled up.
					scale = Math.floor(scale * 100) / 100;
					while(scale * this.baseWidth > pWidth || scale * this.baseHeight > pHeight) {
						scale += .1;
					}
					scale = Math.floor(scale * 100) / 100;
					newHeight = (int) (scale * this.baseHeight);
					newWidth = (int) (scale * this.baseWidth);
				} else if (flexibleWidth && flexibleHeight) {
					// The smaller ratio keeps both sides within the parent, rounded up to
					// hundredths: base 320x50 in 480x100 gives min(1.5, 2.0) = 1.5, so 480x75.
					double scaleW = Double.valueOf(pWidth) / Double.valueOf(this.baseWidth);
					double scaleH = Double.valueOf(pHeight) / Double.valueOf(this.baseHeight);
					scale = Math.min(scaleW, scaleH);
					scale = Math.ceil(scale * 100) / 100;
					// compute new width/height from scale.
					newWidth = (int) (scale * this.baseWidth);
					newHeight = (int) (scale * this.baseHeight);
				} else if (flexibleWidth) {
					// We know that the height is fixed. Base scale off of width.
					scale = Double.valueOf(pWidth) / Double.valueOf(this.baseWidth);
					scale = Math.ceil(scale * 100) / 100;
					newHeight = (int) (scale * this.baseHeight);
					newWidth = (int) (scale * this.baseWidth);
				} else {
					// We know that the width is fixed. Base scale off of height.
					scale = Double.valueOf(pHeight) / Double.valueOf(this.baseHeight);
					scale = Math.ceil(scale * 100) / 100;
					newHeight = (int) (scale * this.baseHeight);
					newWidth = (int) (scale * this.baseWidth);
				}
				
				// EXACTLY specs force the container to the computed size, whatever the parent
				// allowed.
				int widthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
				int heightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
				// right, now set the new scale values...
				this.getWebView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				this.getWebView().adWidth = newWidth;
				this.getWebView().adHeight = newHeight;
				this.getWebView().getSettings().setLoadWithOverviewMode(true);
				super.onMeasure(widthSpec, heightSpec);
				ObderenLog.debug("obderen.BannerAdHelper", String.format("onMeasure() New Width=%d New Height=%d", this.getMeasuredWidth(), this.getMeasuredHeight()));
			} else {
				// With a scale already set, the parent's specs are used as given.
				super.onMeasure(parentSpecWidth, parentSpecHeight);
			}
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			left = getLeft();
			right = getRight();
			top = getTop();
			bottom = getBottom();
			ObderenLog.verbose("obderen.BannerAdHelper", "onSizeChanged, scaleSize is " + getMode() + " size is " + w + "x" + h);
			boolean unity = isUnityPlayer();
			// A width of 0 returns without calling super at all; a height of 0 calls super but
			// sets no scale.
			if ((getMode() != 0 && !unity) || w == 0) return;
			
			if (h == 0) {
				ObderenLog.debug("obderen.BannerAdHelper", "onSizeChanged() height of 0 supplied");
				super.onSizeChanged(w, h, oldw, oldh);
				return;
			}
			double scale = 0.0;
			switch (this.scaleType) {
				case HEIGHT: scale = Double.valueOf(h) / Double.valueOf(this.baseHeight); break;
				case WIDTH: scale = Double.valueOf(w) / Double.valueOf(this.baseWidth); break;
				// NONE here takes the smaller ratio, whereas onMeasure uses 1.0 for NONE.
				case NONE:
					double scaleW = Double.valueOf(w) / Double.valueOf(this.baseWidth);
					double scaleH = Double.valueOf(h) / Double.valueOf(this.baseHeight);
					scale = Math.min(scaleW, scaleH);
					break;
				default: throw new UnsupportedOperationException("Unsupported scaleType: " + this.scaleType);
			}
			ObderenLog.debug("obderen.BannerAdHelper", String.format("onSizeChanged() Current w/h: %d/%d  Old w/h: %d/%d  Setting WebView scale size: %d", w, h, oldw, oldh, (int)scale));
			// set out size now, and not rendered size
			// HOWEVER must hide extra "1" on the scale initially, but should show loaded one
			int setScale = (int)Math.floor(scale * 100);
			ObderenLog.debug("obderen.BannerAdHelper", "Set initial scale: " + setScale);
			this.getWebView().setInitialScale(setScale + 1);
			this.getWebView().getSettings().setLoadWithOverviewMode(true);
			this.getWebView().adWidth = w;
			this.getWebView().adHeight = h;
			this.setMode(setScale);
			
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}
	public boolean isUsingCache() { return this.usingCache; }
}
