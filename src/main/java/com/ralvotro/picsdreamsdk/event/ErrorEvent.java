/*
 * Carries one message; InitialPresenter's background load returns it in place of a repository.
 */
package com.ralvotro.picsdreamsdk.event;

/**
 * A failed load, with the message the error dialog shows.
 */
public class ErrorEvent {

    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
