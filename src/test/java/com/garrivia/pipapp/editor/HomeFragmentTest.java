/*
 * Robolectric tests of the home screen that MainActivity shows when started with no deep link.
 * They cover its mixed list of hero, tile pairs, banners and about row, and the values start-up
 * stores in MainActivity.prefs. They also cover dimming while offline, taps on tiles and the
 * search box, the storage permission flow and premium handling. Each test begins from
 * AppTestSupport.freshDevice and reads the list through rows, which passes it through
 * AppTestSupport.laidOut before child views are fetched by position.
 */
package com.garrivia.pipapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    private RecyclerView rows(MainActivity main) {
        return AppTestSupport.laidOut((RecyclerView) main.findViewById(R.id.home_recycleView));
    }

    /**
     * Collects the text of visible TextViews in depth-first order. ViewGroups are always walked
     * whatever their own visibility, while a hidden TextView is skipped. So text inside a hidden
     * group is still collected.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void homeRowsInterleaveTilePairsAndBannersAndStoreTheIntervals() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        RecyclerView rows = rows(main);
        // hero; tiles Love + Daily Specials; banner Birthday; tiles Birthday + Travel; banner Love; about
        assertEquals(6, rows.getAdapter().getItemCount());
        List<String> seen = new ArrayList<>();
        // Rows 0 and 5 are the hero and about rows, so only the four tile and banner rows are
        // read. Each tile or banner gives its name, then its frame count.
        for (int row = 1; row < 5; row++) {
            texts(rows.getChildAt(row), seen);
        }
        assertEquals("[Love, 3 frames, Daily Specials, 14 frames, Birthday, 2 frames, Birthday, 2 frames, Travel, 0 frames, Love, 3 frames]", seen.toString());
        // version 2, fad 4 and dad 3 must have been written by start-up; the default 0 would mean
        // the key was never stored.
        assertEquals(2, MainActivity.prefs.getInt("version", 0));
        assertEquals(4, MainActivity.prefs.getInt("fad", 0));
        assertEquals(3, MainActivity.prefs.getInt("dad", 0));
    }

    @Test
    public void cardsDimmedOfflineAreBrightAgainOnceOnline() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The cards are rebound after each change of connection before their alpha is read: 0.3
        // offline and 1 online, each within 0.01.
        rows(main).getAdapter().notifyDataSetChanged();
        assertEquals(0.3f, rows(main).getChildAt(1).findViewById(R.id.catview1).getAlpha(), 0.01f);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        rows(main).getAdapter().notifyDataSetChanged();
        assertEquals(1f, rows(main).getChildAt(1).findViewById(R.id.catview1).getAlpha(), 0.01f);
    }

    @Test
    public void aTileTapOpensItsCategory() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        // Row 1 holds Love and Daily Specials, so catview2 is the Daily Specials tile. The opened
        // FramesFragment receives that name under luneCategory.
        rows(main).getChildAt(1).findViewById(R.id.catview2).performClick();
        AppTestSupport.settle(200);
        FramesFragment frames = (FramesFragment) AppTestSupport.shown(main);
        assertEquals("Daily Specials", frames.getArguments().getString("luneCategory"));
    }

    @Test
    public void theSearchBoxOpensASearch() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        ViewGroup search = (ViewGroup) main.findViewById(R.id.searchbox);
        // The box's child 1 is tapped before text goes into child 2. The IME search action then
        // submits, and the query travels under the same luneCategory argument, with Search set
        // true.
        search.getChildAt(1).performClick();
        EditText field = (EditText) search.getChildAt(2);
        field.setText("star");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.settle(200);
        FramesFragment frames = (FramesFragment) AppTestSupport.shown(main);
        assertEquals("star", frames.getArguments().getString("luneCategory"));
        assertTrue(frames.getArguments().getBoolean("Search"));
    }

    @Test
    public void refusedStorageAsksAgainOrExits() throws Exception {
        // Both storage permissions are denied up front, so start-up must request them with request
        // code 1.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppTestSupport.start(null);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED. Refusing again shows a dialog whose negative
        // button finishes the activity.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumHidesTheBannerAndBuyingStaysUnpaid() throws Exception {
        // premium is stored as the string "true" in the "prefs" file and must be written before
        // the activity starts.
        app.getSharedPreferences("prefs", 0).edit().putString("premium", "true").commit();
        MainActivity main = AppTestSupport.start(null);
        assertFalse(main.getAppSettings().bannerEnabled);
        // no banner is requested, and premium cards get the golden border
        View tiles = rows(main).getChildAt(1);
        // getCreatedFromResId tells which drawable resource the text area's background was made
        // from.
        assertEquals(R.drawable.goldenborder, shadowOf(tiles.findViewById(R.id.textArea1).getBackground()).getCreatedFromResId());

        app.getSharedPreferences("prefs", 0).edit().putString("premium", "false").commit();
        // With premium written back to "false", a second activity started by the remove-ads deep
        // link shows the purchase offer.
        MainActivity buyer = AppTestSupport.start(app.getString(R.string.deeplinkPrefix) + "removeAdsIAP");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(10);
        // Accepting the offer ends in this toast, and premium stays false when read back through a
        // new AppSettings.
        assertEquals("The store can't take payments here", ShadowToast.getTextOfLatestToast());
        assertFalse(new AppSettings(buyer).getPremium());
    }
}
