package com.evririo.lockscreen.plugins.rss.serverRSS;

/**
 * In Synchronous : does DB access.
 * In Asynchronous : calls another asynchronous method - reloadFeeds().
 */
class RemoveFeedTask implements Runnable {
    final String feedName;
    final RssFeedManager feedManager;

    RemoveFeedTask(RssFeedManager feedManager, String feedName) {
        this.feedManager = feedManager;
        this.feedName = feedName;
    }

    @Override
    public void run() {
        // False when no row has that name, so deleting an unknown feed triggers no reload.
        final boolean success = feedManager.dbHelper.deleteFeedByName(feedName);
        if (success) {
            feedManager.reloadFeeds();
        }
    }
}
