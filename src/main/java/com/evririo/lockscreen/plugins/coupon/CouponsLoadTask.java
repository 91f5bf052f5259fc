/*
 * Fetches one feed's deal catalog in the background and reports the outcome to that feed's
 * callback. Before it runs, it tells the callback that loading has started. In the background it
 * builds the request from the feed's settings, per-deal tracking counts and device parameters,
 * parses the response and preloads the first deal's image. Afterwards, on the UI thread, it passes
 * on either the deals or an error message. The outcome reaches onPostExecute through loadSucceeded
 * and mErrorMessage, and AsyncTask makes these background writes visible there.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import com.evririo.lockscreen.deals.Deal;
import com.evririo.lockscreen.deals.DealParser;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.plugins.facebook.imagecache.BitmapCache;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.HttpFetcher;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * Loads coupons.
 *
 */
public final class CouponsLoadTask extends AsyncTask<Void, Void, List<Deal>> {
	private final static String TAG = CouponsLoadTask.class.getSimpleName();

	/**
	 * Shared by all tasks and resolved once, from the first task's resources, as a square of
	 * coupons_image_size pixels.
	 */
	private static Pair<Integer, Integer> imageSize = null;

	private final CouponsPlugin.FeedCallback callback;
	private final CouponFeed feed;
	private final Context mContext;
	private boolean loadSucceeded = false;
    private String mErrorMessage;

	public CouponsLoadTask(Context context, CouponFeed feed, CouponsPlugin.FeedCallback callback) {
		super();
		this.mContext = context;
		this.callback = callback;
		this.feed = feed;

		if (imageSize == null) {
		    int size = mContext.getResources().getDimensionPixelSize(R.dimen.coupons_image_size);
			imageSize = new Pair<Integer, Integer>(size, size);
		}
	}

	private void addTrackingParams(final Uri.Builder builder) {
		List<Deal> deals = feed.getDeals();
        if (deals.isEmpty()) {
            return;
        }

		// Deals still running are sent as parallel comma-separated lists. For example, ids 5 and
		// 9, shown 4 and 2 times and clicked once and never, give viewd_id=5,9, displays=4,2 and
		// clicks=1,0. Null and ended deals are skipped. If every deal is skipped, the three
		// parameters are still sent with empty values, while an empty deal list sends none of
		// them.
		StringBuilder couponIdSB = new StringBuilder();
		StringBuilder timesClickedSB = new StringBuilder();
		StringBuilder timesShownSB = new StringBuilder();
		String sep = "";

		for (Deal deal : deals) {
			if (deal == null || deal.isEndDatePassed()) {
				continue;
			}
			couponIdSB.append(sep).append(deal.getDealId());
			timesClickedSB.append(sep).append(deal.getCountClicked());
			timesShownSB.append(sep).append(deal.getCountShowed());
			sep = ",";
		}

		builder.appendQueryParameter("viewd_id", couponIdSB.toString())
				.appendQueryParameter("displays", timesShownSB.toString())
				.appendQueryParameter("clicks", timesClickedSB.toString());
	}

    /**
     * Marks the load as failed and keeps the exception message for the callback's onError.
     */
    private void setFailure(Exception e) {
        loadSucceeded = false;
        mErrorMessage = e.getMessage();
        Log.e(TAG, "Loading deal failure", e);
    }

	private Uri buildRequestUri() {
		Uri.Builder builder = feed.getServerUrl().buildUpon();
		// The ac, publisherid and numdeals parameters come first, then the tracking lists, then
		// the device parameters that CouponRequestParams collects, in the order below.
		builder.appendQueryParameter("ac", "getDealCatalog");
		builder.appendQueryParameter("publisherid",
                feed.getPublisherId());

		builder.appendQueryParameter("numdeals", feed.getMaxCoupons());
		addTrackingParams(builder);

		List<NameValuePair> map = new ArrayList<NameValuePair>();
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        CouponRequestParams.addMccMnc(telephonyManager, map);
		CouponRequestParams.addLocation(map, mContext);
        CouponRequestParams.addCellInfo(telephonyManager, map);
        CouponRequestParams.addLocale(map);
        CouponRequestParams.addDeviceInfo(map, mContext);

		for (NameValuePair nvp : map) {
			builder.appendQueryParameter(nvp.getName(), nvp.getValue());
		}
		return builder.build();
	}

	@Override
	protected List<Deal> doInBackground(Void... params) {
		Log.d(TAG, "start Loading deal");
		List<Deal> deals = null;

        // Without a connection no request is made and deals stays null; the error path still runs
        // because loadSucceeded is false.
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            Log.w(TAG, "Loading deal failure. No Connection available!");

            loadSucceeded  = false;
            mErrorMessage = "No Connection available!";
        } else {
            try {
                Uri uri = buildRequestUri();
                URL url = new URL(uri.toString());
                Log.d(TAG, uri.toString());

                DealParser parser = new DealParser();
                parser.fetch(url);

                deals = parser.getDeals();

                // Only the first deal's image is fetched here, synchronously on the background
                // thread, and an empty result skips it; the adapter requests the other images
                // asynchronously when it binds their rows.
                if (!deals.isEmpty()) {
                    BitmapCache.getInstance().loadBitmap(
                            deals.get(0).getImageUrl().toString(),
                            BitmapCache.LoadMode.SYNCHRONOUS
                    );
                }
                // Reached only when the fetch, the parse and the image preload have all returned
                // without throwing.
                loadSucceeded = true;
            } catch (MalformedURLException e) {
                setFailure(e);
            } catch (IOException e) {
                setFailure(e);
            } catch (HttpException e) {
                setFailure(e);
            } catch (HttpFetcher.FetchException e) {
                setFailure(e);
            }
        }

        Log.d(TAG, "finish Loading deal" + ". dealsCount=" + (deals != null ? deals.size() : 0));

		return deals;
	}

	@Override
	protected void onPostExecute(List<Deal> result) {
		super.onPostExecute(result);

        // Runs on the UI thread. A failed load never calls onDealsLoaded, even if some deals had
        // been parsed before the failure.
        if (loadSucceeded) {
            callback.onDealsLoaded(result);
        } else {
            callback.onError(mErrorMessage);
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Called on the UI thread before doInBackground starts, so the screen can switch to its
		// loading view first.
		callback.onLoadingStarted();
	}
}
