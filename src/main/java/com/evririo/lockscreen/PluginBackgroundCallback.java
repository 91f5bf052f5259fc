/*
 * Background marker given to a plugin's getCustomBackground; it keeps the popup listener that made
 * the request and that plugin.
 */
package com.evririo.lockscreen;

import com.evririo.lockscreen.background.BackgroundMarker;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;

class PluginBackgroundCallback implements BackgroundMarker {
    final PluginPopupListener parent;
    final ILockScreenPlugin plugin;

    PluginBackgroundCallback(PluginPopupListener parent, ILockScreenPlugin plugin) {
        this.parent = parent;
        this.plugin = plugin;
    }
}
