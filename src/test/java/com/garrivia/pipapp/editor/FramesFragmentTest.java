/*
 * Robolectric tests of the frames list that a deep link opens. Each test starts MainActivity
 * through AppTestSupport, drives it with a DeepLinkHandler, lets work finish with
 * AppTestSupport.settle, and then counts the rows of the frame grid. The cache is seeded through
 * JsonCache, the connection is switched through the shadow ConnectivityManager, and the backend is
 * stopped through Backend. This lets cached, refreshed, empty, failed and offline loads each be
 * checked. Order matters inside each test: a cache or connection change has to happen before the
 * link that should see it.
 */
package com.garrivia.pipapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class FramesFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    /**
     * Counts the grid's items from its adapter rather than its child views, so no layout pass is
     * needed. A grid with no adapter yet counts as 0 instead of throwing.
     */
    private static int rows(MainActivity main) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.frame_recycler_view);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    @Test
    public void aCategoryDrawsItsCachedCopyThenTheRefreshedOne() throws Exception {
        // Seeds the Love cache with only the first backend entry, so the cached draw (1 row) can
        // be told apart from the fetched one (3 rows).
        JSONArray love = new JSONArray();
        love.put(Backend.categories.get("Love").get(0));
        JsonCache.getInstance(app).saveJson("Love", love.toString());
        MainActivity main = AppTestSupport.start(null);
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://category/Love/Love");
        // Runs the fragment transaction the link queued, so the cached copy is on screen before
        // any settling lets the refresh land.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, rows(main));
        AppTestSupport.settle(1000);
        assertEquals(3, rows(main));
        // The refresh also replaces the cached copy, which now holds all 3 entries rather than the
        // 1 seeded above.
        assertEquals(3, new JSONArray(JsonCache.getInstance(app).getJson("Love")).length());
    }

    @Test
    public void aSearchIsFetchedAndNothingFoundSaysSo() throws Exception {
        // A search link at start gives 5 rows for "star". A query that matches nothing must show
        // the noFrames view instead.
        MainActivity main = AppTestSupport.start("frames://search/star");
        assertEquals(5, rows(main));
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://search/nothing-like-it");
        AppTestSupport.settle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noFrames).getVisibility());
    }

    @Test
    public void aFailedSearchSaysSoInsteadOfLoading() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        // Stopping the backend before the link makes the search fetch fail. The failure must show
        // noFrames and hide the loading logo rather than leave it showing.
        Backend.stop();
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://search/star");
        AppTestSupport.settle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noFrames).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.animated_logo).getVisibility());
    }

    @Test
    public void offlineWithoutCacheOffersRetryOrHome() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be given back before Retry; setting null makes the device
        // look offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://category/Birthday/Birthday");
        AppTestSupport.settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry with the connection restored fetches Birthday, which gives 2 rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1000);
        assertEquals(2, rows(main));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A second offline link, this time answered with the dialog's negative button, must end on
        // HomeFragment.
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://category/Travel/Travel");
        AppTestSupport.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(300);
        assertTrue(AppTestSupport.shown(main) instanceof HomeFragment);
    }
}
