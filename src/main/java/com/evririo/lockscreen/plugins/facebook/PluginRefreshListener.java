/*
 * Pull-to-refresh callback for the list header that asks the plugin for an update with arguments 0
 * and false.
 */
package com.evririo.lockscreen.plugins.facebook;

import com.evririo.lockscreen.ui.listpager.RefreshHeader;

class PluginRefreshListener implements RefreshHeader.RefreshListener {

	final FacebookPlugin feedPlugin;

	PluginRefreshListener(final FacebookPlugin feedPlugin) {
		this.feedPlugin = feedPlugin;
	}

	@Override
	public void refresh() {
		feedPlugin.update(0, false);
	}
}
