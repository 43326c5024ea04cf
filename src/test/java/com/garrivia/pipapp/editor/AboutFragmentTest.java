package com.garrivia.pipapp.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
        main = AppTestSupport.start("frames://about");
    }

    private Intent tap(int card) {
        main.findViewById(card).performClick();
        // getNextStartedActivity consumes the intent, so each tap reads only its own start.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent inner(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theCardsOpenTheirPages() {
        assertEquals("Version 1.0.1", ((TextView) main.findViewById(R.id.version)).getText().toString());
        // With no activity checking, the InstagramRelative card's intent is aimed at the app
        // package.
        assertEquals("com.instagram.android", tap(R.id.InstagramRelative).getPackage());
        // NeedHelpRelative and moreappsRelative go through a chooser, so inner reaches the real
        // intent.
        assertEquals(Intent.ACTION_SENDTO, inner(tap(R.id.NeedHelpRelative)).getAction());
        assertEquals("market://details?id=com.garrivia.pipapp", tap(R.id.RateApp).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", inner(tap(R.id.moreappsRelative)).getDataString());
        // RestorePurchases starts nothing the test reads; only its toast is checked.
        tap(R.id.RestorePurchases);
        assertEquals("No purchases to restore", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instagramFallsBackToTheWeb() {
        // checkActivities(true) makes a start fail when nothing resolves it. Only the web URL is
        // registered here, so the app-package intent fails and the card must fall back to the web
        // page.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://instagram.com/exampleaccount")), new android.content.pm.ResolveInfo());
        assertEquals("http://instagram.com/exampleaccount", tap(R.id.InstagramRelative).getDataString());
    }
}
