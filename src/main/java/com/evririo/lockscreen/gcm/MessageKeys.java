package com.evririo.lockscreen.gcm;

/**
 * Application-specific GCM data keys.
 */
public final class MessageKeys {
    public static String messageIdKey = "messageId";
}
