/*
 * Holds an event's name and its attributes in insertion order, so the logged map lists them in the
 * order they were put. Both put and putAttribute return the same event, so calls can be chained.
 */
package com.obmeren.obd.core.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with its attributes, logged through {@link Analytics}.
 */
public class AnalyticsEvent {

    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        return put(key, value);
    }
}
