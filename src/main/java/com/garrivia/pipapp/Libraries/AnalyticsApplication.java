package com.garrivia.pipapp.Libraries;

import android.app.Application;
import android.content.Context;

import com.garrivia.pipapp.R;

public class AnalyticsApplication extends Application {

    private com.google.android.gms.analytics.g_2 tracker;

    /**
     * Synchronized so concurrent callers share one lazily built tracker configured from
     * R.xml.global_tracker.
     */
    synchronized public com.google.android.gms.analytics.g_2 getTracker() {
        if (tracker == null) {
            com.google.android.gms.analytics.c_2 analytics = com.google.android.gms.analytics.c_2.a((Context) this);
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }

}
