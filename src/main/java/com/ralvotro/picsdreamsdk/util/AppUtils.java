/*
 * Static helpers shared by the SDK screens. Most work over SessionManager: clearing step choices
 * on a country change, counting unread notifications, naming step screens and opening the
 * notifications screen from a menu. The rest are grid and density utilities. The session helpers
 * need SessionManager.init to have run.
 */
package com.ralvotro.picsdreamsdk.util;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.activity.NotificationsActivity;
import com.ralvotro.picsdreamsdk.model.response.NotificationRepository;

/**
 * Helpers the SDK's screens share.
 */
public class AppUtils {

    /**
     * The keys of the three preference steps, in order; PrefsFragment saves each choice under its
     * tag, and ReviewOrderActivity reads them back.
     */
    private static final String[] STEP_TAGS = {"item_tag_type", "item_tag_media", "item_tag_size"};

    /**
     * The step choices were made for the previous country's offer, so a new country clears them.
     */
    public static void updateCountrySettings() {
        for (String tag : STEP_TAGS) {
            // Putting null removes the key, so getString returns null for these steps afterwards.
            SessionManager.saveString(tag, null);
        }
    }

    /**
     * When the SDK was started, and for which image.
     */
    public static String getLaunchInfo() {
        // With no stored image the text ends in "null"; a clock reading of 1000 gives "launched
        // 1000 for null".
        return "launched " + System.currentTimeMillis() + " for " + SessionManager.getString("image");
    }

    public static void setupRecyclerView(Activity activity, RecyclerView recyclerView, int spanCount) {
        // A fixed size lets RecyclerView skip measuring itself again on adapter changes, which
        // holds only while its size does not depend on its items.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
    }

    public static int dpToPx(int dp) {
        // Uses the system display density: 10 dp at density 2.625 is 26.25, rounded to 26.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The session's notifications less those already shown; 0 without a repository.
     */
    public static int getUnreadNotificationCount() {
        NotificationRepository repository = SessionManager.getNotificationRepository();
        if (repository == null) {
            return 0;
        }
        // readNotifications defaults to 0, so the count starts at the full list size; 5
        // notifications with 7 marked read gives 0, not -2.
        return Math.max(0, repository.getNotifications().size() - SessionManager.getInt("readNotifications"));
    }

    /**
     * The notification item, on any screen, opens the notifications screen.
     */
    public static void handleMenuItem(MenuItem item, Activity activity, String screenName) {
        if (item.getItemId() == R.id.menu_notification) {
            // Any other item is left unhandled here.
            NavigationUtils.launchActivity(activity, NotificationsActivity.class);
        }
    }

    public static String getScreenName(String tag) {
        // Compared ignoring case, with the tag as the argument, so "ITEM_TAG_SIZE" gives "Size
        // Screen" and a null tag falls through to "Prefs Screen".
        if ("item_tag_type".equalsIgnoreCase(tag)) {
            return "Type Screen";
        } else if ("item_tag_media".equalsIgnoreCase(tag)) {
            return "Media Screen";
        } else if ("item_tag_size".equalsIgnoreCase(tag)) {
            return "Size Screen";
        }
        return "Prefs Screen";
    }
}
