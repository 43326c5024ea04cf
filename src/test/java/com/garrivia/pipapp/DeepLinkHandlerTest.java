/*
 * Feeds links to DeepLinkHandler on a started MainActivity and checks where each one leads: a
 * fragment in the main container, an intent sent to another app, or a dialog. Constructing the
 * handler is enough to act on a link. The helpers build one and then either settle and read the
 * shown fragment, or read the next started intent. setUp gives every test a fresh device with the
 * backend up and the home page already loaded.
 */
package com.garrivia.pipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.Libraries.JsonCache;
import com.garrivia.pipapp.editor.AboutFragment;
import com.garrivia.pipapp.editor.EditorFragment;
import com.garrivia.pipapp.editor.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
        main = AppTestSupport.start(null);
    }

    private Fragment follow(String link) throws Exception {
        // The handler acts in its constructor; the 300 ms settle lets the fragment transaction
        // commit before the shown fragment is read.
        new DeepLinkHandler(main, "frames://" + link);
        AppTestSupport.settle(300);
        return AppTestSupport.shown(main);
    }

    private Intent sent(String link) {
        new DeepLinkHandler(main, link);
        // Takes the intent off the queue, so each call sees only its own link's intent, or null
        // when the link started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksReachTheirScreens() throws Exception {
        // The category link carries the display name as its last segment, and that name ends up in
        // the fragment's arguments. The editor link uses a frame id that the backend lists under
        // Love.
        assertEquals("Love stories", follow("category/Love/Love stories").getArguments().getString("luneCategoryName"));
        assertTrue(follow("EditorFragment/" + Backend.categories.get("Love").get(0)) instanceof EditorFragment);
        assertTrue(follow("favourites") instanceof EditorFragment);
        assertTrue(follow("home") instanceof HomeFragment);
    }

    @Test
    public void aFrameLinkFetchesCachesAndDownloadsTheFrame() throws Exception {
        // A frame id that is not yet cached is fetched from the backend, stored under its own id
        // and shown in the editor.
        new DeepLinkHandler(main, "frames://frame/birthday-1");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppTestSupport.shown(main) instanceof EditorFragment;
            }
        });
        assertTrue(AppTestSupport.shown(main) instanceof EditorFragment);
        assertTrue(JsonCache.getInstance(app).getJson("birthday-1").contains("Party Star"));

        // cached page and files: no backend needed
        Backend.stop();
        main = AppTestSupport.start(null);
        assertTrue(follow("frame/birthday-1") instanceof EditorFragment);
    }

    @Test
    public void linksSendTheirIntents() throws Exception {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new android.content.pm.ActivityInfo();
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.name = "Share";
        ResolveInfo self = new ResolveInfo();
        self.activityInfo = new android.content.pm.ActivityInfo();
        self.activityInfo.packageName = "com.garrivia.pipapp";
        self.activityInfo.name = "Share";
        // Two apps answer a plain-text share, one of them this app's own package; the chooser must
        // target the other app and offer no extra initial intents.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), self);
        Intent share = sent("frames://share");
        Intent first = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.messenger", first.getComponent().getPackageName());
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).contains("http://frames-app.example"));
        assertEquals(0, ((Parcelable[]) share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)).length);

        // Each link maps to its own intent. Email opens a mailto chooser and review opens the
        // store app. openurlexternally, and any web address after the scheme, open a view chooser.
        // An unknown path, or text that is no link, starts nothing.
        Intent mail = sent("frames://email").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@frames-app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("market://details?id=com.garrivia.pipapp", sent("frames://review").getDataString());
        assertEquals("https://example.org/x", ((Intent) sent("frames://openurlexternally/https://example.org/x").getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals("http://example.org/more", ((Intent) sent("frames://http://example.org/more").getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertNull(sent("frames://nothing-known"));
        assertEquals("http://example.org/page", ((Intent) sent("http://example.org/page").getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertNull(sent("not a link"));

        // restartApp starts MainActivity anew and finishes the current one.
        Intent again = sent("frames://restartApp");
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void reviewFallsBackToTheWebStore() throws Exception {
        // With activity checking on, starting an intent that nothing resolves throws. Only the web
        // store address resolves, so the store-app attempt fails and must fall back to it.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.garrivia.pipapp")), new ResolveInfo());
        new DeepLinkHandler(main, "frames://review");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("http://play.google.com/store/apps/details?id=com.garrivia.pipapp", store.getDataString());
    }

    @Test
    public void linksOpenTheirDialogs() throws Exception {
        // The splash link carries a JSON payload. Its message fills the dialog, and its url,
        // another frames link, is what the button follows after closing the dialog.
        new DeepLinkHandler(main, "frames://splash/{\"splash\":{\"type\":\"promo\",\"message\":\"New frames\",\"button\":\"Look\",\"url\":\"frames://about\"}}");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertEquals("New frames", ((TextView) splash.findViewById(R.id.splashMessage)).getText().toString());
        splash.findViewById(R.id.splashButtonText).performClick();
        AppTestSupport.settle(300);
        assertFalse(splash.isShowing());
        assertTrue(AppTestSupport.shown(main) instanceof AboutFragment);

        new DeepLinkHandler(main, "frames://exitDialog");
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog's positive button finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(10);
        assertTrue(main.isFinishing());
    }
}
