/*
 * Robolectric tests of the web page screen opened by openurl and referral deep links. They read
 * the URL the shadow WebView last loaded and call its WebViewClient's callbacks by hand, as a page
 * load would. They then check how the app handles shared links, the referral id fetched from
 * Backend, and a missing connection.
 */
package com.garrivia.pipapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    @Test
    public void aPageLoadsWithTheDeviceParametersAndSharesItsDeepLinks() throws Exception {
        MainActivity main = AppTestSupport.start("frames://openurl/http://frames-app.example/about");
        WebView web = (WebView) main.findViewById(R.id.web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The page URL gains a query string carrying device parameters, among them the package
        // name.
        assertTrue(loaded, loaded.startsWith("http://frames-app.example/about?"));
        assertTrue(loaded.contains("com.garrivia.pipapp"));

        // Robolectric's WebView loads nothing, so the finished-page callback is invoked directly;
        // it must hide the loading logo.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.animated_logo).getVisibility());

        // a link with the deep-link prefix is shared, not loaded
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "frames://whatsapp/hello"));
        // Returning true means the client took the link itself. It started a share intent aimed at
        // the WhatsApp package with the rest of the link as its text, and the WebView's last URL
        // is unchanged.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());

        // A URL ending in #noparams is loaded exactly as given, with no query added.
        MainActivity plain = AppTestSupport.start("frames://openurl/http://frames-app.example/about#noparams");
        assertEquals("http://frames-app.example/about#noparams", shadowOf((WebView) plain.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void theReferralPageGetsAndStoresAReferralId() throws Exception {
        final MainActivity main = AppTestSupport.start("frames://referral/http://app-server.example/invite");
        // Polls until a non-empty referralId has been stored, since it is not yet there when start
        // returns.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.prefs.getString("referralId", "").length() > 0;
            }
        });
        String refKey = MainActivity.prefs.getString("referralId", "");
        // The stored id must be the one Backend keeps for this device id. The referral page URL is
        // built from both, with social left empty.
        assertEquals(Backend.refKeys.get("a1b2c3d4e5f60718"), refKey);
        String loaded = shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals("https://app-server.example/referral.php?devid=a1b2c3d4e5f60718&refKey=" + refKey + "&social=", loaded);
    }

    @Test
    public void offlineThePageSaysSo() throws Exception {
        MainActivity main = AppTestSupport.start(null);
        // No active network is set before the link, so the web screen sees it; the dialog must
        // show the noConnectionMessage string.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new com.garrivia.pipapp.DeepLinkHandler(main, "frames://openurl/http://frames-app.example/about");
        AppTestSupport.settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.noConnectionMessage), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
