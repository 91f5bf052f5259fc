/*
 * Receives FeedUpdater results for one RssPlugin and writes the connection state, last update time
 * and a new adapter into the plugin's fields, then clears its refresh flag and notifies its
 * listener.
 */
package com.evririo.lockscreen.plugins.rss.listeners;

import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedUpdater;

import java.util.List;

class FeedCallback implements FeedUpdater.Callback {
    final RssPlugin plugin;

    FeedCallback(RssPlugin plugin) {
        this.plugin = plugin;
    }

    private void notifyChanged(boolean isNewItems) {
        // The flag is cleared before the listener runs, so a refresh started from onChange is
        // accepted.
        plugin.refreshing.set(false);
        if (plugin.listener != null) {
            plugin.listener.onChange(isNewItems);
        }
    }

    @Override
    public void onError() {
        plugin.mConnectionState.setValue(ConnectionState.ERROR);
        notifyChanged(false);
    }

    @Override
    public void onNoNetwork() {
        plugin.mConnectionState.setValue(ConnectionState.NO_NETWORK);
        notifyChanged(false);
    }

    @Override
    public void onItemsLoaded(List<RssItem> rssItems) {
        plugin.lastUpdated = System.currentTimeMillis();

        // An empty or null result marks an error but keeps the previous adapter, while lastUpdated
        // still advances and the listener is told of new items.
        if (rssItems == null || rssItems.isEmpty()) {
            plugin.mConnectionState.setValue(ConnectionState.ERROR);
        } else {
            plugin.mConnectionState.setValue(ConnectionState.OK);
            plugin.items = new RssListAdapter(plugin.context, rssItems);
        }
        notifyChanged(true);
    }
}
