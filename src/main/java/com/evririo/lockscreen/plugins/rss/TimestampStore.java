package com.evririo.lockscreen.plugins.rss;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the last update time of each feed, keyed by the feed.
 */
public final class TimestampStore {
    private static final TimestampStore instance = new TimestampStore();

    private final Map<String, Long> timestamps = new ConcurrentHashMap<>();

    private TimestampStore() {
    }

    public static TimestampStore getInstance() {
        return instance;
    }

    /**
     * @param timeMillis time in milliseconds since 1970
     */
    public void put(String key, long timeMillis) {
        timestamps.put(key, timeMillis);
    }
}
