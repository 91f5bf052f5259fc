/*
 * Requests a Twitter plugin update for screen 0, with a true flag, whenever its refresh header
 * fires.
 */
package com.evririo.lockscreen.plugins.twitter;

import com.evririo.lockscreen.ui.listpager.RefreshHeader;

class TwitterFeedRefreshListener implements RefreshHeader.RefreshListener {
    final TwitterPlugin plugin;

    TwitterFeedRefreshListener(final TwitterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void refresh() {
        plugin.update(0, true);
    }
}
