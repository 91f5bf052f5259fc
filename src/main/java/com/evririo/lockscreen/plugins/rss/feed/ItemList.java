/*
 * Gson mapping for the wrapper object holding the array of feed items.
 */
package com.evririo.lockscreen.plugins.rss.feed;

import java.util.List;

/**
 * JSON parsing structure
 */
class ItemList {
    private List<FeedItem> items;

    public List<FeedItem> getItems() {
        return items;
    }
}
