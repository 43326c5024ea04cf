package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;


/**
 * Firebase handler
 */
public class AnalyticsHelper {

    /**
     * Parallel lists, kept the same length because addParam is the only place that appends to
     * them. They are not cleared after logging, so every later event carries all params added so
     * far.
     */
    private ArrayList<String> paramKeys = new ArrayList<String>();
    private ArrayList<String> paramValues = new ArrayList<String>();
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Set up the analytics instance
     *
     * @param context app context
     */
    public AnalyticsHelper(Context context) {
        this.context = context;
        //get the firebase analytics instance
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        //clear parameter list if not already cleared
        if (paramKeys != null && paramValues != null) {
            paramKeys.clear();
            paramValues.clear();
        }
    }



    /**
     * Log crash to firebase
     *
     * @param errorLevel log level
     * @param tag        log tag
     * @param error      message
     */
    public static void logCrash(int errorLevel, String tag, String error) {
        // Static, so it can be called without an instance.
        FirebaseCrash.logcat(errorLevel, tag, error);
    }


    /**
     * Log event to firebase analytics manager.
     * Event data is sent alongside event key and event value
     *
     * @param eventKey event name
     */
    public void logEvent(String eventKey) {

        //save the key and values in a bundle for sending to firebase analytics
        Bundle bundle = new Bundle();
        // A repeated key is overwritten in the bundle, so the last value added wins.
        for (int i = 0; i < paramKeys.size(); i++) {
            //add events to bundle
            bundle.putString(paramKeys.get(i), paramValues.get(i));
        }

        //Switch reserved event strings to constants using integer literals
        int eventKeyCode = -1;
        // A null eventKey throws NullPointerException here, because the switch is on a String.
        switch (eventKey) { //switch by string
            case "app_open":
                eventKeyCode = 0;
                break;

            case "share":
                eventKeyCode = 1;
                break;

            case "view_item":
                eventKeyCode = 2;
                break;
        }

        //log event on firebase based on event type
        switch (eventKeyCode) {
            case 0:
                //app open
                firebaseAnalytics.logEvent("app_open", bundle);
                break;

            case 1:
                //share
                firebaseAnalytics.logEvent("share", bundle);
                break;

            case 2:
                //view_item
                firebaseAnalytics.logEvent("view_item", bundle);
                break;

            // Any other name is logged unchanged. The three known names also end up logged under
            // the same string.
            default:
                firebaseAnalytics.logEvent(eventKey, bundle);
                break;
        }


    }


    /**
     * Add parameter for sending to firebase analytics manager
     *
     * @param key   parameter key
     * @param value parameter value
     */
    public void addParam(String key, String value) {

        // A null value is sent as an empty string. A null or empty key drops the pair entirely.
        if (value == null) {
            value = "";
        }

        if (key != null && !key.equals("")) {
            paramKeys.add(key);
            paramValues.add(value);
        }
    }
}
