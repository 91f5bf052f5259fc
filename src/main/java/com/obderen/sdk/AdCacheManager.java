package com.obderen.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.obderen.markup.MarkupResponse;
import com.obderen.network.MarkupSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a cache of interstitial ad markup by ad size.
 *
 */
class AdCacheManager {

	private BannerAdCallback listener;
	private MarkupSource fetcher;

	/**
	 * A cache of background tasks to keep ad markup by interstitial size.
	 */
	private final Map<BannerAdSize, InterstitialCacheTask> cacheBySize =
			new HashMap<BannerAdSize, InterstitialCacheTask>();

	public AdCacheManager() {
	}

	/**
	 * Walks sizes from widest to narrowest and stops at the first ready size that fits the screen.
	 * If none fits, the last ready size seen (the narrowest) is returned. Example: with 768, 480
	 * and 320 wide cached on a 600 px wide screen, 480 is returned.
	 */
	private synchronized Pair2<String, BannerAdSize> findBestFit(Context context) {
		Pair2<String, BannerAdSize> out = null;
		for (BannerAdSize size : getSizes()) {
			String cachedMarkup = getCachedMarkup(size);
			if (cachedMarkup != null) {
				out = new Pair2<>(cachedMarkup, size);
				if (fitsScreen(context, size)) {
					ObderenLog.debug("obderen.BannerCacheMgr", String.format("Interstitial size (%s) is in screen range.", size));
					break;
				}
			}
		}

		if (out != null) {
			ObderenLog.debug("obderen.BannerCacheMgr", String.format("Returning interstitial size (%s) as best fit.", out.size));
		}
		return out;
	}

	private List<BannerAdSize> getSizes() {
		List<BannerAdSize> sizes = new ArrayList<BannerAdSize>();
		sizes.addAll(BannerAdSize.EXTENDED_SIZES);
		// Widest first. findBestFit relies on this order.
		Collections.sort(sizes, new AdSizeComparator(this));
		return sizes;
	}

	private void cancelTask(InterstitialCacheTask task) {
		// Only unfinished tasks are cancelled. cancelRemoval on the target runs either way.
		if (task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task.getTarget().cancelRemoval();
	}

	/**
	 * Returns true if the given size is small enough to fit on the device screen
	 */
	private static boolean fitsScreen(Context context, BannerAdSize size) {
		Point screenSize = DrawingUtils.getScreenSize(context);
		ObderenLog.debug("obderen.BannerCacheMgr", String.format("Screen size: Width=%d Height=%d", screenSize.x, screenSize.y));
		return size.getWidth() <= screenSize.x && size.getHeight() <= screenSize.y;
	}

	private synchronized String getCachedMarkup(BannerAdSize size) {
		String markup = null;
		if (cacheBySize.containsKey(size)) {
			InterstitialCacheTask task = cacheBySize.get(size);

			// isDone covers the gap between the fetch finishing and the status becoming FINISHED.
			// Expired markup is treated as absent.
			if (task.getStatus() == AsyncTask.Status.FINISHED || task.isDone()) {
				try {
					markup = task.getTarget().getMarkup();
				} catch (MarkupCacheException e) {
					ObderenLog.warning("obderen.BannerCacheMgr",
							String.format("Cache for interstitial (w=%d h=%d) has expired",
									size.getWidth(), size.getHeight()));
					markup = null;
				}
			}
		}
		return markup;
	}

	private synchronized boolean isEmpty() {
		return cacheBySize.size() == 0;
	}

	/**
	 * Gets the interstitial markup from cache for the given ad size.
	 * @param context The context.
	 * @param parameters The ad parameters (not used for the lookup).
	 * @param size The size of the desired interstitial.
	 * @param ignoreSize Whether to fall back to the best fitting cached size.
	 * @return a Pair containing the interstitial markup in the first field and the
	 * {@link BannerAdSize} in the second field.
	 */
	public Pair2<String, BannerAdSize> getCached(Context context,
												 AdParameters parameters, BannerAdSize size, boolean ignoreSize) {
		Pair2<String, BannerAdSize> result = null;
		// Returns null when nothing is cached, or when the size has no ready markup and ignoreSize
		// is false.
		if (!isEmpty()) {

			String markup = getCachedMarkup(size);

			if (markup != null) {
				result = new Pair2<>(markup, size);

			} else if (ignoreSize) {
				// The fallback may return a different size, so callers should read size from the
				// pair.
				result = findBestFit(context);
			}
		}
		return result;
	}

	/**
	 * Caches an interstitial for the given ad size.
	 * @param context The context.
	 * @param parameters The ad parameters for this ad.
	 * @param size The size to cache.
	 * @param callback The cache complete callback.
	 */
	public synchronized void cacheInterstitial(Context context,
											   AdParameters parameters, BannerAdSize size, CacheCallback callback) {

		ObderenLog.info("obderen.BannerCacheMgr", String.format("Caching interstitial for size " +
						"w=%d h=%d", size.getWidth(), size.getHeight()));

		// Without a connection no task is started, and the callback is never called.
		if (!NetworkUtil.isConnected(context)) {
			ObderenLog.debug("obderen.BannerCacheMgr", "No internet connection to cache an" +
					" interstitial");
		} else {
			BannerAd ad = new BannerAd(true);
			ad.applyAdParameters(parameters);
			MarkupResponse adRequest = AdConfigFactory.createAdRequest(context, ad,
					size.getAdTypeId());
			BannerCacheTask markupCache = new BannerCacheTask();
			markupCache.setAdRequest(adRequest);
			markupCache.setSize(size);
			markupCache.setCacheManager(this);

			startCaching(adRequest, size, markupCache, callback);
		}
	}

	public synchronized void startCaching(MarkupResponse adRequest, BannerAdSize size,
										  BannerCacheTask markupCache, CacheCallback callback) {
		InterstitialCacheTask task;


		// Create the async caching task.
		task = new InterstitialCacheTask(markupCache, adRequest, callback, this.listener, this.fetcher);

		// An existing task for this size is cancelled and replaced, so the map holds at most one
		// task per size.
		if (cacheBySize.containsKey(size)) {
			removeCache(size);
		}

		// Trigger the AsyncTask to fire off the caching request, and keep the task in the map.
		task.execute();
		// Both steps happen under the lock, so readers never see the task before it has been
		// started.
		cacheBySize.put(size, task);
	}

	/**
	 * Removes the cached ad markup for the given ad size.
	 * @param size The size of the interstitial {@link BannerAdSize}.
	 */
	public synchronized void removeCache(BannerAdSize size) {

		if (cacheBySize.containsKey(size)) {
			InterstitialCacheTask task = cacheBySize.get(size);

			cancelTask(task);
			cacheBySize.remove(size);
		}
	}


	public interface CacheCallback {
		void onCached(String markup);
	}

	/** Contains a pair of objects */
	public class Pair2<X, Y> {
		public final X markup;
		public final Y size;

		public Pair2(X markup, Y size) {
			this.markup = markup;
			this.size = size;
		}
	}

}
