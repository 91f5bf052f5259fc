package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK v3 hit builder: builds the parameter map of a hit.
 */
public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label);
        return value == null ? builder : builder.set("&ev", value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
