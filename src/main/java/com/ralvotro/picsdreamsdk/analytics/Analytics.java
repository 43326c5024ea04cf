/*
 * Records a screen view only as a debug line in the log under PicsDreamAnalytics; nothing is sent
 * elsewhere.
 */
package com.ralvotro.picsdreamsdk.analytics;

import android.util.Log;

/**
 * The SDK's screen tracking: each screen shown is logged.
 */
public class Analytics {

    public static void trackScreen(String screenName) {
        Log.d("PicsDreamAnalytics", "screen: " + screenName);
    }
}
