package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

public interface PluginAware {
    /**
     * Called when the slider has expanded, with the plugin that it shows.
     */
    void onSliderExpanded(ILockScreenPlugin plugin);

    void onSliderCollapsed();
}
