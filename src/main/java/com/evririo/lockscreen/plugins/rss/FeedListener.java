package com.evririo.lockscreen.plugins.rss;

import com.evririo.lockscreen.plugins.rss.listeners.RssPlugin;

/**
 * Tells the drawer that one of its feeds has ended a refresh.
 */
class FeedListener implements ChangeListener {
    final RSSPlugin drawer;
    final RssPlugin feed;

    FeedListener(RSSPlugin drawer, RssPlugin feed) {
        this.drawer = drawer;
        this.feed = feed;
    }

    @Override
    public void onChange(boolean isNewItems) {
        drawer.onFeedChanged(feed, isNewItems);
    }
}
