// Stand-in for Google Analytics (an analytics service, not rebuilt): hands out trackers that log
// and keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the configuration in the given res/xml file. */
    public Tracker newTracker(int configResId) {
        // The config resource is never read, only stored.
        return new Tracker(configResId);
    }
}
