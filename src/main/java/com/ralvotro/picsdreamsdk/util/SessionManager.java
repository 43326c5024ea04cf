/*
 * Static wrapper around one SharedPreferences file. init assigns it, and every other method reads
 * or writes through it, so init must have run first in the process. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background. The repository is
 * stored as its raw JSON and parsed again on every read.
 */
package com.ralvotro.picsdreamsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvotro.picsdreamsdk.model.SessionData;
import com.ralvotro.picsdreamsdk.model.response.NotificationRepository;

import org.json.JSONException;

/**
 * The session's values, kept in the SharedPreferences "picsdream_session" of the application
 * that init binds.
 */
public class SessionManager {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context ties the store to the process, not to the screen that called
        // init; calling init again binds the same file.
        prefs = context.getApplicationContext().getSharedPreferences("picsdream_session", Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // An absent or removed key gives null.
        return prefs.getString(key, null);
    }

    public static void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // Gives 0 for an absent key, which getUnreadNotificationCount relies on.
        return prefs.getInt(key, 0);
    }

    public static void setCountry(String country) {
        saveString("country", country);
    }

    public static String getCountry() {
        return getString("country");
    }

    public static void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean("firstRun", firstRun).apply();
    }

    public static void setSessionData(SessionData sessionData) {
        saveString("launchInfo", sessionData.getLaunchInfo());
    }

    public static void setNotificationRepository(NotificationRepository repository) {
        saveString("notificationRepository", repository.getJson());
    }

    /**
     * The stored repository, or null when none was stored.
     */
    public static NotificationRepository getNotificationRepository() {
        String json = getString("notificationRepository");
        try {
            // Each call returns a new instance; stored JSON that no longer parses is reported as
            // null, like a missing one.
            return json == null ? null : new NotificationRepository(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
