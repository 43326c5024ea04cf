/*
 * Checks how the splash screen gets the home JSON. On a first start it is fetched from the host
 * backend and cached; when present it is read from the cache; when neither works, a retry-or-exit
 * dialog appears. Each test begins from freshDevice, so the cache is empty and the backend is up
 * unless the test stops it.
 */
package com.garrivia.pipapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.editor.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    @Test
    public void firstStartFetchesAndCachesTheHomeThenShowsIt() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        // The fetched page is stored under the key home_json, and the hero section shows it is the
        // backend's page rather than an empty body.
        String cached = JsonCache.getInstance(app).getJson("home_json");
        assertNotNull(cached);
        assertTrue(cached.contains("\"hero\""));
        assertTrue(AppTestSupport.shown(main) instanceof HomeFragment);
    }

    @Test
    public void secondStartUsesTheCachedHome() throws Exception {
        JsonCache.getInstance(app).saveJson("home_json", "{\"version\":7}");
        // Stopping the backend shows the cached page is used without any request; it reaches
        // MainActivity as the home_json extra.
        Backend.stop();
        MainActivity main = AppTestSupport.start(null);
        assertEquals("{\"version\":7}", main.getIntent().getStringExtra("home_json"));
    }

    @Test
    public void aFailedFirstFetchAsksToRetryOrExit() throws Exception {
        Backend.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Half a second lets the failed request come back before the dialog is checked, and no
        // activity may have been started.
        AppTestSupport.settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void offlineWithoutCacheAsksToRetryOrExit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the dialog appears during setup
        // with no request and no wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Retry starts the splash again (Exit would end the process)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(10);
        // Retry launches a new SplashScreen and finishes the current one.
        Intent again = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), again.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
