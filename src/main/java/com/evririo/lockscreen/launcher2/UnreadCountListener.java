package com.evririo.lockscreen.launcher2;

/**
 * Receives the unread counts that {@link UnreadCounter} finds for the events it tracks.
 */
public interface UnreadCountListener {

    /**
     * The kinds of unread events: missed calls, unread SMS, unread email and missed app
     * notifications.
     */
    enum EventType {
        None, Call, Sms, Email, Notification
    }

    /**
     * Returns true when the event concerned this listener.
     */
    boolean onUnreadChanged(AppEvent what, int count);
}
