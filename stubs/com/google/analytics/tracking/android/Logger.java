package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the Google Analytics SDK v3 logger: writes to the Android log under tag "GAV3"
 * at or above the set level.
 */
public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    void info(String message) {
        if (logLevel.compareTo(LogLevel.INFO) <= 0) {
            Log.i("GAV3", message);
        }
    }
}
