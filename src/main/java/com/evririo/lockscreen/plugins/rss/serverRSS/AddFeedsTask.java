/*
 * A Runnable that inserts a list of server feeds through the manager's database helper. Only when
 * that insert succeeds does it queue a reload of the cached feed list.
 */
package com.evririo.lockscreen.plugins.rss.serverRSS;

import android.util.Log;

import java.util.List;

/**
 * In Synchronous : does DB access.
 * In Asynchronous : calls another asynchronous method - reloadFeeds().
 */
class AddFeedsTask implements Runnable {
    final List feeds;
    final RssFeedManager feedManager;

    /* package */ AddFeedsTask(RssFeedManager feedManager, List feeds) {
        this.feedManager = feedManager;
        this.feeds = feeds;
    }

    @Override
    public void run() {
        final boolean success = feedManager.dbHelper.insertFeeds(feeds);
        // A failed insertFeeds rolls its transaction back, so the table is unchanged and there is
        // nothing to reload.
        if (success) {
            feedManager.reloadFeeds();
        }
        Log.d(RssFeedManager.TAG, String.format("addRssFeeds. success=%b feeds=%s", success, feeds));
    }
}
