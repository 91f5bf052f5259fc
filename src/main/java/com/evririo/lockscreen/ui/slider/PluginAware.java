package com.evririo.lockscreen.ui.slider;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;

public interface PluginAware {
    /**
     * Gives the implementing view the plugin to display.
     */
    void setPlugin3(ILockScreenPlugin plugin);

    void clearHighlight();
}
