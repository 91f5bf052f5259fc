/*
 * Work queued by RssPlugin.refresh: refreshes the feed, then stores the current time as the
 * plugin's last update.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

class RefreshTask implements Runnable {
    final RssPlugin plugin;

    RefreshTask(RssPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.refreshFeed();
        plugin.saveLastUpdate(System.currentTimeMillis());
    }
}
