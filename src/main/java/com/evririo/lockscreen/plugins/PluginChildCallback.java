package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.ui.Gestures.SelectionListener;
import com.evririo.lockscreen.ui.Widgets.BaseWidget;

class PluginChildCallback implements SelectionListener<BaseWidget> {
        final AbstractPlugin plugin;
        final int screenIndex;

        PluginChildCallback(AbstractPlugin plugin, int screenIndex) {
            this.plugin = plugin;
            this.screenIndex = screenIndex;
        }

        @Override
        public void onSelect(BaseWidget obj) {
            onChildLoaded(obj);
        }

        public void onChildLoaded(BaseWidget child) {
            plugin.update(plugin.normalizeScreenIndex(screenIndex), true);
        }
    }
