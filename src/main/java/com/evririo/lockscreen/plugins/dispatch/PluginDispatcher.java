package com.evririo.lockscreen.plugins.dispatch;

import com.evririo.lockscreen.plugins.PluginUpdate;
import com.evririo.lockscreen.plugins.PluginUpdateListener;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores the plugins that listen to user status changes, one per plugin type.
 */
public class PluginDispatcher {

    /**
     * Keyed by plugin type, so registering a second listener of the same type replaces the first
     * one.
     */
    private ConcurrentHashMap<Integer, PluginUpdateListener> plugins = new ConcurrentHashMap<Integer, PluginUpdateListener>();

    /**
     * register plugin for listening to status changes
     *
     * @param listener plugin, notified on new status
     */
    public void register(PluginUpdateListener listener) {
        // Null listeners are dropped here, because ConcurrentHashMap rejects null values.
        if (listener != null) {
            plugins.put(listener.getType(), listener);
        }
    }

    /**
     * call when current user state is changed
     *
     * @param userInfo user object holding new status
     */
    public void notifyOnCurrentUserStateChanged(PluginUpdate userInfo) {
        // values() is weakly consistent, so a listener registered during this loop may or may not
        // be notified.
        for (PluginUpdateListener listener : plugins.values()) {
            if (listener != null) {
                listener.notifyStateChanged(userInfo);
            }
        }
    }

    /**
     * Every registered listener gets the finished plugin's id and flag, whatever its own type.
     */
    public void notifyOnFinish(int pluginId, boolean hasUpdate) {
        Collection<PluginUpdateListener> listeners = plugins.values();
        for (PluginUpdateListener listener : listeners) {
            listener.notifyUpdate(pluginId, hasUpdate);
        }
    }
}
