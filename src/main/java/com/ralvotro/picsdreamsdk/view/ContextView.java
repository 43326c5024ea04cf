/*
 * Gives a presenter the Android context it needs, through the screen that it drives.
 */
package com.ralvotro.picsdreamsdk.view;

import android.content.Context;

/**
 * A screen that a presenter reaches through its context.
 */
public interface ContextView {
    Context getContext();
}
