// Stand-in for Firebase Analytics (an analytics service, not rebuilt): logs each event with its
// parameters and keeps them in `events` where a caller can look.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps any name, even those the real SDK rejects as invalid.
        events.add(Pair.create(name, params));
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
