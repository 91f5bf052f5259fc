package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK v3 tracker: a sent hit is stamped with the tracking id
 * and queued in GAServiceManager, whose dispatch only logs it (no server is reached).
 */
public class Tracker {
    private final String trackingId;
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        logger.info("hit " + hit);
        GAServiceManager.getInstance().queue(hit);
    }
}
