package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.content.Context;
import android.util.Log;

import com.evririo.lockscreen.plugins.rss.data.FeedItem;
import com.evririo.lockscreen.plugins.rss.feed.FeedFetcher;
import com.evririo.lockscreen.plugins.rss.listeners.RssItem;
import com.evririo.lockscreen.plugins.rss.parser.FeedException;
import com.evririo.lockscreen.plugins.rss.parser.FeedSource;
import com.evririo.lockscreen.receivers.ConnectionStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one feed on the calling thread and hands the result to its Callback.
 */
public class FeedUpdater {
    private static final String TAG = FeedUpdater.class.getSimpleName();

    /**
     * Receives the outcome of {@link #update()}, on the thread that ran it.
     */
    public interface Callback {
        void onError();

        void onNoNetwork();

        void onItemsLoaded(List<RssItem> items);
    }

    private final Callback callback;
    private final FeedSource source;
    /** Extra URL parameters appended to each item's link */
    private final String sourceKey;

    public FeedUpdater(Context context, Callback callback, String url, String sourceKey) {
        this.callback = callback;
        this.source = new FeedFetcher(url);
        this.sourceKey = sourceKey;
    }

    /**
     * Fetches the feed; without a connection nothing is fetched.
     */
    public void update() {
        if (!ConnectionStateListener.getInstance().isConnectedNow()) {
            callback.onNoNetwork();
            return;
        }
        final List<RssItem> items = new ArrayList<>();
        try {
            for (FeedItem entry : source.load()) {
                final RssItem item = RssItem.fromEntry(entry, sourceKey);
                // Items shown from a feed report their impressions.
                item.trackImpression = true;
                items.add(item);
            }
        } catch (IOException | FeedException e) {
            Log.w(TAG, "feed load failed", e);
            callback.onError();
            return;
        }
        callback.onItemsLoaded(items);
    }
}
