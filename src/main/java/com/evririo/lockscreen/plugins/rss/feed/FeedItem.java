/*
 * Gson mapping for one feed item and its conversion into the data-layer FeedItem used by the rest
 * of the plugin.
 */
package com.evririo.lockscreen.plugins.rss.feed;

/**
 * JSON parsing structure
 */
class FeedItem {
    private String title;
    private String description;
    private Source image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Source getImage() {
        return image;
    }

    /**
     * The title and link are copied as they are, even when null; the image URL and the description
     * are passed on only when present, the description going to parseDate.
     */
    public com.evririo.lockscreen.plugins.rss.data.FeedItem toFeedEntry() {
        com.evririo.lockscreen.plugins.rss.data.FeedItem entry = new com
                .evririo.lockscreen.plugins.rss.data.FeedItem();

        entry.setTitle(getTitle());
        if (getImage() != null) {
            entry.setImageUrl(getImage().getUrl());
        }
        if (getDescription() != null) {
            entry.parseDate(getDescription());
        }
        entry.setLink(getUrl());

        return entry;
    }

    public String getUrl() {
        return url;
    }
}
