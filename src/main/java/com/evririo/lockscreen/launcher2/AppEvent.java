/*
 * A value that pairs a package name with an unread-count EventType. It defaults to an empty name
 * and EventType.None, and one event can be tested against another through matches.
 */
package com.evririo.lockscreen.launcher2;

import com.evririo.lockscreen.launcher2.UnreadCountListener.EventType;

public class AppEvent {
    private String packageName = "";
    private EventType event = EventType.None;

    public AppEvent() {}

    public AppEvent (String packageName, EventType event) {
        this.packageName = packageName;
        this.event = event;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setEvent(EventType event) {
        this.event = event;
    }

    /**
     * Null never matches. Package names are compared ignoring case and events by identity, so
     * "com.Foo" with an event matches "com.foo" with the same event, but not "com.foo" with None.
     */
    public boolean matches(AppEvent matchingEvent) {
        return (matchingEvent != null
                && matchingEvent.getPackageName().equalsIgnoreCase(packageName)
                && matchingEvent.getEvent() == event);
    }

    public String getPackageName() {
        return packageName;
    }

    public EventType getEvent() {
        return event;
    }
    @Override
    public String toString() {
        return AppEvent.class.getSimpleName() +
                " app: [ " + packageName + " ]" +
                " event: [ " + event + " ]";
    }
}
