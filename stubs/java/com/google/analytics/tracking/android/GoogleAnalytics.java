/*
 * Stand-in for the Google Analytics v3 library (not served by the registries): the members that the
 * app calls. Hits are written to the log; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Logger getLogger() {
        return logger;
    }
}
