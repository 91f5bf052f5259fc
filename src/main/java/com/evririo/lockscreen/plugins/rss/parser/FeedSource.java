package com.evririo.lockscreen.plugins.rss.parser;

import com.evririo.lockscreen.plugins.rss.data.FeedItem;

import java.io.IOException;
import java.util.List;

/**
 * A source of feed entries, such as one feed URL.
 */
public interface FeedSource {

    /**
     * Loads the entries of the feed.
     */
    List<FeedItem> load() throws IOException, FeedException;
}
