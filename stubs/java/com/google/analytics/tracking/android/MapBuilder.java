/*
 * Stand-in for the Google Analytics v3 MapBuilder: the fields of one hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String field, String value) {
        map.put(field, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
