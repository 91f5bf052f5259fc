package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

public interface PluginAware {
    /**
     * Gives the implementing view the plugin to display.
     */
    void onSliderExpanded(ILockScreenPlugin plugin);

    void onSliderCollapsed();
}
