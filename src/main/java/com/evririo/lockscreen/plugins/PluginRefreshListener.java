/*
 * Turns a pull-to-refresh on a plugin screen into a user-initiated update of that screen.
 */
package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.ui.listpager.RefreshHeader;

class PluginRefreshListener implements RefreshHeader.RefreshListener {
    final int screenIndex;
    final AbstractPlugin plugin;

    PluginRefreshListener(AbstractPlugin plugin, int screenIndex) {
        this.plugin = plugin;
        this.screenIndex = screenIndex;
    }

    @Override
    public void refresh() {
        // Unlike the selection callback, this passes the stored index on without wrapping it.
        plugin.update(screenIndex, true);
    }
}
