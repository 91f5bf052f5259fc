package com.evririo.lockscreen.plugins.rss.serverRSS;

import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;

/**
 * In Synchronous : does DB access.
 * In Asynchronous : calls another asynchronous method - reloadFeeds().
 */
class UpdateFeedTask implements Runnable {
    final RssPlugin feed;
    final RssFeedManager feedManager;

    UpdateFeedTask(RssFeedManager feedManager, RssPlugin feed) {
        this.feedManager = feedManager;
        this.feed = feed;
    }

    @Override
    public void run() {
        // Errors are logged inside and not returned, so the reload below always runs.
        feedManager.dbHelper.updateFeedEnabled(feed);
        feedManager.reloadFeeds();
    }
}
