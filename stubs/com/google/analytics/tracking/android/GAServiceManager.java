package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK v3 dispatcher: it keeps the queued hits and a dispatch
 * hands them to the log under tag "GAV3" instead of a server.
 */
public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private int dispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public synchronized void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    synchronized void queue(Map<String, String> hit) {
        hits.add(hit);
        if (dispatchPeriod <= 0) {
            dispatchLocalHits();
        }
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : hits) {
            Log.i("GAV3", "dispatch " + hit);
        }
        hits.clear();
    }
}
