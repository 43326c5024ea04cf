/*
 * One title and message pair, built from an entry of the repository JSON and shown as a row by
 * NotificationAdapter.
 */
package com.ralvotro.picsdreamsdk.model;

/**
 * One message of the print backend.
 */
public class Notification {

    private final String title;
    private final String message;

    public Notification(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
