package com.evririo.lockscreen.plugins.rss.listeners;

import android.view.ViewTreeObserver;

import com.evririo.lockscreen.plugins.dispatch.ImpressionReporter;

/**
 * Reports an impression for its feed on every pre-draw pass while it stays registered, so one call
 * per frame drawn, not one per feed.
 */
class PreDrawFeedListener implements ViewTreeObserver.OnPreDrawListener {
    final String feedName;
    final RssListAdapter owner;

    PreDrawFeedListener(RssListAdapter owner, String feedName) {
        this.owner = owner;
        this.feedName = feedName;
    }

    @Override
    public boolean onPreDraw() {
        // The name given at construction is passed as is; null is not checked here.
        ImpressionReporter.getInstance().offer(feedName);
        /**
         * The layout visually stays the same. The execution that caused
         * onPreDraw does not have to be canceled.
         */
        return true;
    }
}
