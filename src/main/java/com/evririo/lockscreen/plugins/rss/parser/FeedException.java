package com.evririo.lockscreen.plugins.rss.parser;

/**
 * A feed was fetched but could not be read.
 */
public class FeedException extends Exception {

    public FeedException(String message) {
        super(message);
    }

    public FeedException(Throwable cause) {
        super(cause);
    }
}
