/*
 * Builds an alert with the SDK's error title, the given message and an OK button, owned by the
 * most recently created SDK screen.
 */
package com.ralvotro.picsdreamsdk.util;

import android.support.v7.app.AlertDialog;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.activity.BaseActivity;

/**
 * The SDK's error dialog, shown over its newest screen.
 */
public class ErrorDialogs {

    public static AlertDialog create(String message) {
        // Only builds the dialog; the caller shows it. OK with a null listener just dismisses it.
        return new AlertDialog.Builder(BaseActivity.getCurrent())
                .setTitle(R.string.print_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
