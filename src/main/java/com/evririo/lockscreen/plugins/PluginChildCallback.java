/*
 * Turns a selection on a plugin's loading header into a user-initiated update of that header's
 * screen.
 */
package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.ui.gesture.SelectionListener;
import com.evririo.lockscreen.ui.widget.BaseWidget;

class PluginChildCallback implements SelectionListener<BaseWidget> {
        final AbstractPlugin plugin;
        final int screenIndex;

        PluginChildCallback(AbstractPlugin plugin, int screenIndex) {
            this.plugin = plugin;
            this.screenIndex = screenIndex;
        }

        @Override
        public void onSelect(Object obj) {
            onChildLoaded((BaseWidget) obj);
        }

        public void onChildLoaded(BaseWidget child) {
            // The stored index is wrapped first, so index 5 on a plugin with 3 slider screens
            // updates screen 2.
            plugin.update(plugin.normalizeScreenIndex(screenIndex), true);
        }
    }
