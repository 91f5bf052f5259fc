package com.evririo.lockscreen.plugins.rss.serverRSS;

/**
 * In Synchronous : does DB access .
 * In Asynchronous : None :) 
 */
class ReloadFeedsTask implements Runnable {
    final RssFeedManager feedManager;

    ReloadFeedsTask(RssFeedManager feedManager) {
        this.feedManager = feedManager;
    }

    @Override
    public void run() {
        // Replaces the shared list with a full DB read and notifies every listener.
        RssFeedManager.setFeeds(feedManager.dbHelper.getAllFeeds());
    }
}
