/*
 * Gson mapping for the channel object that holds the feed's item list.
 */
package com.evririo.lockscreen.plugins.rss.feed;

class Channel {
    private ItemList items;

    public ItemList getItems() {
        return items;
    }
}
