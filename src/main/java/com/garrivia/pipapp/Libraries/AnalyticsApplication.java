/*
 * Application subclass that builds one analytics Tracker from the global_tracker XML config on the
 * first request and returns that same instance afterwards; the method is synchronized so
 * concurrent first calls cannot create two.
 */
package com.garrivia.pipapp.Libraries;

import android.app.Application;

import com.garrivia.pipapp.R;

public class AnalyticsApplication extends Application {

    private com.google.android.gms.analytics.Tracker tracker;

    synchronized public com.google.android.gms.analytics.Tracker getTracker() {
        if (tracker == null) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

}
