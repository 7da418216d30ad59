/*
 * Logs each event at info level under the tag Analytics, as the event's name followed by its
 * attribute map.
 */
package com.obmeren.obd.core.analytics;

import android.util.Log;

/**
 * Writes analytics events to the Android log; no analytics service is reachable.
 */
public class Analytics {

    public static void logEvent(AnalyticsEvent event) {
        Log.i("Analytics", event.name + " " + event.attributes);
    }
}
