package com.evririo.lockscreen.statistics;

import android.util.Log;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.utils.BufferedDispatcher;
import com.evririo.lockscreen.utils.TimedCache;

/**
 * Buffers feed impression strings and forwards each one as a "Feed impression" event through
 * AnalyticsTracker.
 */
public class FeedImpressionCache extends BufferedDispatcher<String> {
    private static final String TAG = FeedImpressionCache.class.getSimpleName();

    private static final BufferedDispatcher<String> instance = new FeedImpressionCache();

    private FeedImpressionCache() {
        super(4 * 60 * 60, 1024, new TimedCache<String>(30), true);
    }

    public static BufferedDispatcher<String> getInstance() {
        return instance;
    }

    protected void sendFeedImpression(final String value) {
        Log.d(TAG, "Feed Impression: " + value);
        // The application's context, as the lock screen may be gone by the time a value is
        // dispatched; it also keeps the tracker singleton from holding an activity.
        AnalyticsTracker.getInstance(LockscreenApp.getInstance().getContext()).trackFeedImpression(value);
    }

    @Override
    protected void dispatch(final Object value) {
        // Only String values are buffered here, so the cast holds.
        sendFeedImpression((String)value);
    }

    @Override
    protected boolean beginFlush() { return true; }

    @Override
    protected void endFlush() {
        // do nothing
    }

}
