/*
 * Walks the user through preference steps, each a PrefsFragment tagged with its step name, beside
 * an ImageFragment in a second container. On a fresh start, onCreate binds the toolbar and the
 * proceed button, shows the image fragment and adds the step named by the intent's "tag" extra.
 * Each proceed click reads the tag of the fragment in the prefs container and moves from type to
 * media to size, and from size to ReviewOrderActivity. Other components can pass an ImageItem to
 * the image fragment. The menu shows the unread count, and the screen name sent to the menu
 * handler depends on the current step's tag.
 */
package com.ralvotro.picsdreamsdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.fragment.ImageFragment;
import com.ralvotro.picsdreamsdk.fragment.PrefsFragment;
import com.ralvotro.picsdreamsdk.model.ImageItem;
import com.ralvotro.picsdreamsdk.util.AppUtils;
import com.ralvotro.picsdreamsdk.util.NavigationUtils;

public class PrefsActivity extends BaseActivity implements View.OnClickListener {
    String emptyTag = "";
    /**
     * Only written and read inside onProceedClicked, holding the tag of the step shown when
     * proceed was last clicked.
     */
    private String currentTag;
    private Toolbar toolbar;

    private ViewGroup proceedLayout;

    /**
     * Adds rather than replaces, so earlier steps stay in the container under the new one. The
     * fragment is registered under its step tag, which onProceedClicked and onOptionsItemSelected
     * read back. The tag must be non-null because equalsIgnoreCase is called on it.
     */
    private void showFragment(String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out)
                .add(R.id.prefs_fragment_container, PrefsFragment.newInstance(tag), tag);

        // The media step is not added to the back stack
        if (!tag.equalsIgnoreCase("item_tag_media")) {
            // Every step except media gets a back stack entry, so Back undoes that step's add.
            // Adding the media step is never recorded, so popping the back stack does not remove
            // it.
            fragmentTransaction.addToBackStack("");
        }

        fragmentTransaction.commit();
    }

    private void setUpToolbar() {
        bindViews();
        setToolbar(toolbar);
    }

    /**
     * Replace leaves at most one fragment from this call in the image container.
     */
    private void showImageFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.image_fragment_container, ImageFragment.newInstance())
                .commit();
    }

    /**
     * Registers this activity as the proceed button's click listener, so clicks go through
     * onClick.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        proceedLayout = (ViewGroup) findViewById(R.id.proceedLayout);
        proceedLayout.setOnClickListener(this);
    }

    /**
     * The fragment in the prefs container is the step most recently added. For example, if it is
     * tagged "item_tag_media", the size step is added next. The comparison ignores case. An empty
     * container or an unknown tag does nothing.
     */
    public void onProceedClicked() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.prefs_fragment_container);
        if (fragment != null) {
            currentTag = fragment.getTag();

            if (currentTag.equalsIgnoreCase("item_tag_type")) {
                showFragment("item_tag_media");
            } else if (currentTag.equalsIgnoreCase("item_tag_media")) {
                showFragment("item_tag_size");
            } else if (currentTag.equalsIgnoreCase("item_tag_size")) {
                NavigationUtils.launchActivity(this, ReviewOrderActivity.class);
            }
        }
    }

    /**
     * The instanceof test is also false for null, so nothing happens when the image container
     * holds no ImageFragment.
     */
    public void forwardToImageFragment(ImageItem imageItem) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.image_fragment_container);
        if (fragment instanceof ImageFragment) {
            ((ImageFragment) fragment).showItem(imageItem);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.proceedLayout) {
            onProceedClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefs);

        setUpToolbar();
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            showImageFragment();
            // The intent's "tag" extra chooses the first step and must be present, because
            // showFragment cannot take null.
            showFragment(getIntent().getStringExtra("tag"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);

        // Clicks on the item's custom action view are forwarded by hand to onOptionsItemSelected,
        // as in the notifications screen.
        final MenuItem item = menu.findItem(R.id.menu_notification);
        View menuLayout = item.getActionView();

        TextView notificationPill = (TextView) menuLayout.findViewById(R.id.notification_pill);
        int unreadNotificationCount = AppUtils.getUnreadNotificationCount();
        notificationPill.setText(String.valueOf(unreadNotificationCount));
        // The pill is hidden only when there are no unread notifications.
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
        // The tag of the fragment in the prefs container, if any, selects the screen name passed to
        // handleMenuItem.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.prefs_fragment_container);
        String tag = AppUtils.getScreenName(fragment != null ? fragment.getTag() : null);
        AppUtils.handleMenuItem(item, this, tag);

        return super.onOptionsItemSelected(item);
    }
}
