/*
 * Records an impression of an RSS item's link each time its row is about to be drawn.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import android.view.ViewTreeObserver;

import com.evririo.lockscreen.statistics.FeedImpressionCache;

class ImpressionListener implements ViewTreeObserver.OnPreDrawListener {
    final RssListAdapter adapter;
    final RssItem item;

    ImpressionListener(RssListAdapter adapter, RssItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onPreDraw() {
        FeedImpressionCache.getInstance().offer(item.link);
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
