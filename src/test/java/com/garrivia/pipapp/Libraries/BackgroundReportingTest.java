/*
 * Checks the install referrer receiver, the analytics helper and the token refresh service against
 * recording fakes: the host backend's referrals list, CampaignTrackingReceiver.lastReferrer,
 * FirebaseAnalytics.events and the tracker's hits. Each test starts from freshDevice, so the
 * backend is up and the device id is fixed.
 */
package com.garrivia.pipapp.Libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.R;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.Callable;

import host.Backend;

/** The install referrer, and analytics with the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReportingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
    }

    private void refer(String referrer) {
        // Delivers the install-referrer broadcast straight to CTReceiver instead of going through
        // the system.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
        new CTReceiver().onReceive(app, install);
    }

    @Test
    public void aUtmReferrerIsReportedAndHandedOn() throws Exception {
        refer("utm_source=newsletter&utm_medium=email");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The report reaches the backend off the main thread, so the test waits until
                // exactly one referral has arrived.
                return Backend.referrals.size() == 1;
            }
        });
        String[] seen = Backend.referrals.get(0);
        // Each referral records the device id set by freshDevice, followed by the campaign source.
        assertEquals("a1b2c3d4e5f60718", seen[0]);
        // only the utm_source= prefix goes; the other parameters stay in the request
        assertEquals("newsletter", seen[1]);
        // The full referrer string is passed on unchanged to the analytics receiver.
        assertEquals("utm_source=newsletter&utm_medium=email", CampaignTrackingReceiver.lastReferrer);
    }

    @Test
    public void anyOtherReferrerIsOnlyHandedOn() throws Exception {
        refer("campaign=spring");
        AppTestSupport.settle(300);
        // A referrer without utm_source sends nothing to the backend.
        assertTrue(Backend.referrals.isEmpty());
        assertEquals("campaign=spring", CampaignTrackingReceiver.lastReferrer);
        // a broadcast without a referrer is handed on as well
        refer(null);
        assertEquals(null, CampaignTrackingReceiver.lastReferrer);
    }

    @Test
    public void eventsReachFirebaseAndTheAppTracker() {
        AnalyticsHelper helper = new AnalyticsHelper(app);
        // A repeated key keeps its last value, an empty key is dropped and a null value is stored
        // as an empty string, which leaves two entries.
        helper.addParam("Category", "Love");
        helper.addParam("Category", "Travel");
        helper.addParam("", "dropped");
        helper.addParam("Empty", null);
        helper.logEvent("view_item");
        Pair<String, Bundle> event = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals("view_item", event.first);
        assertEquals("Travel", event.second.getString("Category"));
        assertEquals("", event.second.getString("Empty"));
        assertEquals(2, event.second.size());

        Tracker tracker = ((AnalyticsApplication) app).getTracker();
        // trackEvent sends two hits: first a screen view named after the category, then the event
        // itself. That is why the last two hits are read in that order.
        new AppUtils().trackEvent(app, tracker, "Frames", "Open", "gb", true);
        Map<String, String> screen = tracker.hits.get(tracker.hits.size() - 2);
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("screenview", screen.get("type"));
        assertEquals("Frames", screen.get("screenName"));
        assertEquals("Open", hit.get("action"));
        // The event hit carries the app name taken from its string resource.
        assertEquals(app.getString(R.string.app_name), hit.get("appName"));
    }

    @Test
    public void aRefreshedTokenIsLogged() {
        ShadowLog.clear();
        Robolectric.buildService(FirebaseInstanceIDService.class).create().get().onTokenRefresh();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Token")) {
            // Any entry under the Token tag that matches the current token counts, since other
            // lines may be logged under the same tag.
            logged |= item.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        }
        assertTrue(logged);
    }
}
