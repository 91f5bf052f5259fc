/*
 * Wraps android.util.Log so that each method first asks Log.isLoggable about the tag and level and
 * writes only when it returns true. errorWithException also passes the exception, so its stack
 * trace is logged with the message.
 */
package com.obderen.sdk;

import android.util.Log;

/**
 * Logging utilities
 */
public class ObderenLog {

    public static void debug(String sourceTag, String message) {
        // By default isLoggable allows INFO and above, so debug and verbose lines appear only
        // after the tag's level is lowered through a log.tag system property.
        if (Log.isLoggable(sourceTag, Log.DEBUG)) {
            Log.d(sourceTag, message);
        }
    }

    public static void errorWithException(String sourceTag, String message, Exception e) {
        if (Log.isLoggable(sourceTag, Log.ERROR)) {
            Log.e(sourceTag, message, e);
        }
    }

    public static void info(String sourceTag, String message) {
        if (Log.isLoggable(sourceTag, Log.INFO)) {
            Log.i(sourceTag, message);
        }
    }

    public static void errorLog(String sourceTag, String message) {
        if (Log.isLoggable(sourceTag, Log.ERROR)) {
            Log.e(sourceTag, message);
        }
    }

    public static void verbose(String sourceTag, String message) {
        if (Log.isLoggable(sourceTag, Log.VERBOSE)) {
            Log.v(sourceTag, message);
        }
    }

    public static void warning(String sourceTag, String message) {
        if (Log.isLoggable(sourceTag, Log.WARN)) {
            Log.w(sourceTag, message);
        }

    }
}
