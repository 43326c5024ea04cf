/*
 * Starts an SDK screen and replaces the default activity transition with the fade animations.
 */
package com.ralvotro.picsdreamsdk.util;

import android.app.Activity;
import android.content.Intent;

import com.ralvotro.picsdreamsdk.R;

/**
 * Opens the SDK's screens with its fade.
 */
public class NavigationUtils {

    public static void launchIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must come right after startActivity for the system to apply it to that transition.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public static void launchActivity(Activity activity, Class<? extends Activity> screen) {
        launchIntent(activity, new Intent(activity, screen));
    }
}
