package com.evririo.lockscreen.plugins;

/**
 * Listener to get notification of internal plugin updates
 */
public interface PluginUpdateListener {
    /**
     * Callback, called on <strong>plugin internal</strong> data update.
     * @param screen screen to update
     * @param isVisible status flag passed with the update
     */
    void notifyUpdate(int screen, boolean isVisible);

    /**
     * Callback, called when specific plugin's state has changed.
     * @param state State of the plugin
     */
    void notifyStateChanged(PluginUpdate state);

    /**
     * @return type of the listener
     */
    int getType();
}
