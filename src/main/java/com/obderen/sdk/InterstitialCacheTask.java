/*
 * Fetches ad markup for one request into a MarkupCache on a background thread, then reports back
 * on the main thread. fetchMarkup calls cancelRemoval, fetches through the given MarkupSource,
 * stores the result and marks the task finished even if the fetch throws. handleResult then fires
 * the BannerAdCallback's onReady and passes the cache's current markup to the CacheCallback.
 * AdCacheManager keeps one task per size and reads the markup once the task is finished or isDone
 * is true.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.markup.MarkupFetcher;
import com.obderen.markup.MarkupResponse;
import com.obderen.network.MarkupSource;

class InterstitialCacheTask extends AsyncTask<Void, Void, Void> {

    private boolean finished = false;
    private final MarkupCache target;
    private final MarkupResponse request;
    private final AdCacheManager.CacheCallback callback;
    private final MarkupSource fetcher;
    private final BannerAdCallback listener;;

    public InterstitialCacheTask(MarkupCache target, MarkupResponse request,
                                 AdCacheManager.CacheCallback callback, BannerAdCallback listener,
                                 MarkupSource fetcher) {

        this.target = target;
        this.request = request;
        this.listener = listener;
        this.callback = callback;

        // A null source falls back to a new MarkupFetcher.
        this.fetcher = fetcher != null ? fetcher : new MarkupFetcher();
    }

    protected Void fetchMarkup(Void... params) {
        this.target.cancelRemoval();
        try {
            String responseString = this.fetcher.fetch(request);
            this.target.store(responseString);
            ObderenLog.debug("obderen.InterstCache", "Interstitial markup cache success");
        } catch (Exception e) {
            ObderenLog.info("obderen.InterstCache", "Error retrieving Interstitial markup for " +
                    "caching: " + e.getMessage());
        }
        // Set on the worker thread before onPostExecute runs, so isDone reports true as soon as
        // the fetch returns.
        finished = true;
        return null;
    }

    protected void handleResult(Void result) {
        super.onPostExecute(result);
        finished = true;
        if (listener != null) {
            listener.onReady();
        }

        if (callback != null) {
            callback.onCached(this.target.getMarkup());
        }
    }

    public boolean isDone() {
        return finished;
    }

    public MarkupCache getTarget() {
        return target;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchMarkup(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }
}
