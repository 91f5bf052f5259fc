package com.evririo.lockscreen.plugins.rss;

/**
 * Told when a feed's refresh has ended.
 */
public interface ChangeListener {

    /**
     * @param isNewItems true when the refresh loaded the feed's items, false on an error or
     *            without network
     */
    void onChange(boolean isNewItems);
}
