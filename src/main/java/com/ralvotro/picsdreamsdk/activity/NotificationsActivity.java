/*
 * Shows the stored notifications in a one-column list and records them as read. onCreate takes the
 * repository from SessionManager, where the initial load screen saved it, and then runs setupList.
 * setupList binds the views, saves the number of notifications as the read count, and attaches the
 * adapter, layout manager, spacing and animator. The options menu shows a pill with the unread
 * count and sends clicks on its custom view through the normal item handler.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.adapter.NotificationAdapter;
import com.ralvotro.picsdreamsdk.model.Notification;
import com.ralvotro.picsdreamsdk.model.response.NotificationRepository;
import com.ralvotro.picsdreamsdk.util.AppUtils;
import com.ralvotro.picsdreamsdk.util.GridSpacingItemDecoration;
import com.ralvotro.picsdreamsdk.util.SessionManager;

import java.util.List;

public class NotificationsActivity extends BaseActivity {

    private Toolbar toolbar;

    private RecyclerView notificationList;

    /**
     * Set in onCreate before setupList runs, and must be non-null then because setupList reads its
     * notifications.
     */
    NotificationRepository notificationStore;

    private void setupList () {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notificationList = (RecyclerView) findViewById(R.id.rvNotifications);
        setToolbar(toolbar);

        // A span count of 1 gives a single column. The 10 dp spacing is converted to pixels for
        // the screen density before it goes to the item decoration.
        int spanCount = 1;
        int spacing = 10;

        AppUtils.setupRecyclerView(this, notificationList, spanCount);
        List<Notification> notificationStoreNotifications = notificationStore.getNotifications();
        // All shown notifications count as read
        SessionManager.saveInt("readNotifications", notificationStoreNotifications.size());

        // The adapter gets the same list whose size was just saved, so every item shown is counted
        // as read.
        NotificationAdapter notificationAdapter = new NotificationAdapter(this, notificationStoreNotifications);
        notificationList.setAdapter(notificationAdapter);

        // Uses the same span count given to setupRecyclerView, so both agree on one column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        notificationList.setLayoutManager(layoutManager);
        notificationList.addItemDecoration(new GridSpacingItemDecoration(spanCount, AppUtils.dpToPx(spacing), true));
        notificationList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        // The repository must be stored before this screen opens, because setupList depends on it.
        notificationStore = SessionManager.getNotificationRepository();

        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);

        // Clicks on a menu item's custom action view are not delivered to onOptionsItemSelected by
        // themselves, so the listener below forwards them.
        final MenuItem item = menu.findItem(R.id.menu_notification);
        View menuLayout = item.getActionView();

        TextView notificationPill = (TextView) menuLayout.findViewById(R.id.notification_pill);
        int unreadNotificationCount = AppUtils.getUnreadNotificationCount();
        notificationPill.setText(String.valueOf(unreadNotificationCount));
        // A count of zero hides the pill. A nonzero count leaves it at the visibility set in the
        // layout, because nothing here sets it to visible.
        if (unreadNotificationCount == 0) {
            notificationPill.setVisibility(View.GONE);
        }

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(item);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The screen name passed here is fixed, unlike in the preference screens, where it comes
        // from the current step.
        AppUtils.handleMenuItem(item, this, "Notification Screen");
        return super.onOptionsItemSelected(item);
    }
}
