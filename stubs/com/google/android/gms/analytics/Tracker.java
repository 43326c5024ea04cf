// Stand-in for Google Analytics' Tracker (an analytics service, not rebuilt): logs each hit with
// the app and screen name set, and keeps the hits in `hits` where a caller can look.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final int configResId;
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String appName;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("appName", appName);
        hit.put("screenName", screenName);
        hits.add(hit);
        Log.d("Tracker", "hit: " + hit);
    }
}
