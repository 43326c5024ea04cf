/*
 * Parses the backend JSON once in the constructor into a status code, a country list and a
 * notification list. It keeps the raw text, so SessionManager can store it and rebuild an equal
 * object later. Parsing is strict: the constructor throws JSONException if the code, countries or
 * notifications key is missing, or if a notification lacks its title or message.
 */
package com.ralvotro.picsdreamsdk.model.response;

import com.ralvotro.picsdreamsdk.model.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The print backend's answer: a status code, the countries it prints for and its notifications.
 * It is kept in the session as the JSON it came from.
 */
public class NotificationRepository {

    private final String json;
    private final int code;
    private final List<String> countries = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();

    public NotificationRepository(String json) throws JSONException {
        this.json = json;
        JSONObject object = new JSONObject(json);
        code = object.getInt("code");
        JSONArray countryArray = object.getJSONArray("countries");
        // Example: {"code":200,"countries":["DE","FR"],"notifications":[]} gives the countries DE
        // then FR, in array order, and no notifications.
        for (int i = 0; i < countryArray.length(); i++) {
            countries.add(countryArray.getString(i));
        }
        JSONArray notificationArray = object.getJSONArray("notifications");
        for (int i = 0; i < notificationArray.length(); i++) {
            JSONObject notification = notificationArray.getJSONObject(i);
            notifications.add(new Notification(notification.getString("title"), notification.getString("message")));
        }
    }

    public String getJson() {
        return json;
    }

    public int getCode() {
        return code;
    }

    /**
     * The mutable lists are returned as they are; each SessionManager read builds a fresh
     * repository, so changes made through them never reach the stored JSON.
     */
    public List<String> getCountries() {
        return countries;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
