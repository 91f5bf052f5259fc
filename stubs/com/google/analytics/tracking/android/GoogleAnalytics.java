package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK v3 entry point (the SDK is not served by any registry).
 * It hands out one Tracker per tracking id; hits are not sent to any server.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId, logger);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
