// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics). The
// registry serves only 8.4.0, which does not run beside today's Play services, and 16/17 without
// their implementation; the Universal Analytics service itself is gone. It has only the members the
// app calls: trackers keep the hits they are sent, in memory, and nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
