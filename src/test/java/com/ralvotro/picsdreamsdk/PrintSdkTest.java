/*
 * Robolectric tests of the print SDK's screens as a host app reaches them. PrintSdk starts
 * InitialDataLoadActivity with an image; that screen loads data from Backend, then moves on to
 * country selection or products, or closes with a dialog on failure. Robolectric does not launch
 * started activities itself, so each hop is followed by hand: the intent the last screen started
 * is read from its shadow and built into the next activity. SessionManager holds the chosen
 * country across screens, and the prefs steps build the order that ReviewOrderActivity sums up.
 */
package com.ralvotro.picsdreamsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotro.picsdreamsdk.activity.InitialDataLoadActivity;
import com.ralvotro.picsdreamsdk.activity.NotificationsActivity;
import com.ralvotro.picsdreamsdk.activity.PrefsActivity;
import com.ralvotro.picsdreamsdk.activity.ProductsActivity;
import com.ralvotro.picsdreamsdk.activity.ReviewOrderActivity;
import com.ralvotro.picsdreamsdk.activity.SelectCountryActivity;
import com.ralvotro.picsdreamsdk.util.SessionManager;
import com.ralvotro.picsdreamsdk.util.PrintSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PrintSdkTest {

    private Activity host;
    private Uri image;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a running Backend; tests that need a failure stop it themselves.
        Backend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers MediaStoreProvider under the media authority, so insertImage below has a
        // provider to write to and returns a URI for the 40x30 bitmap.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image = Uri.parse(MediaStore.Images.Media.insertImage(host.getContentResolver(), photo, "saved", null));
    }

    /** Opens the SDK through its entry, as the editor's print offer does, and follows the start screen. */
    private InitialDataLoadActivity startSdk() throws Exception {
        PrintSdk.getInstance().setImage(image).start(host);
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(InitialDataLoadActivity.class.getName(), start.getComponent().getClassName());
        InitialDataLoadActivity screen = Robolectric.buildActivity(InitialDataLoadActivity.class, start).setup().get();
        // Idles the main looper for at most 300 rounds of 10 ms, about 3 seconds, until the screen
        // has started its next activity or is finishing. Peek leaves the intent in place for
        // follow to take.
        for (int i = 0; i < 300 && shadowOf(screen).peekNextStartedActivity() == null && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /**
     * Takes, and so consumes, the next intent the given activity started, and checks that it
     * targets the expected class. It then builds that activity created, resumed and visible, so
     * its views can be clicked.
     */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().visible().get();
    }

    @Test
    public void oneCountryIsChosenAndProductsOpen() throws Exception {
        // With only Ireland left, the start screen chooses it itself and goes straight to
        // products.
        Backend.printCountries.retainAll(java.util.Collections.singleton("Ireland"));
        InitialDataLoadActivity screen = startSdk();
        follow(screen, ProductsActivity.class);
        assertEquals("Ireland", SessionManager.getCountry());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void severalCountriesAskForOneThenOpenProducts() throws Exception {
        // Three countries are listed, and index 2 is Germany; tapping it stores the country and
        // opens products.
        SelectCountryActivity select = follow(startSdk(), SelectCountryActivity.class);
        ViewGroup countries = (ViewGroup) select.findViewById(R.id.countryList);
        assertEquals(3, countries.getChildCount());
        countries.getChildAt(2).performClick();
        assertEquals("Germany", SessionManager.getCountry());
        follow(select, ProductsActivity.class);
    }

    @Test
    public void aBackendErrorClosesTheScreenWithADialog() throws Exception {
        Backend.stop();
        InitialDataLoadActivity screen = startSdk();
        assertTrue(screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    private TextView pill(Activity activity) {
        return (TextView) activity.findViewById(R.id.notification_pill);
    }

    @Test
    public void notificationsAreListedAndMarkedRead() throws Exception {
        follow(startSdk(), SelectCountryActivity.class);
        // PrefsActivity is opened at the type step through its tag extra, after the start screen
        // has loaded the SDK's data.
        Intent steps = new Intent(host, PrefsActivity.class).putExtra("tag", "item_tag_type");
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, steps).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pill shows the unread count, 2 here, and is visible while any notifications are
        // unread.
        assertEquals("2", pill(prefs).getText().toString());
        assertEquals(View.VISIBLE, pill(prefs).getVisibility());

        ((View) pill(prefs).getParent()).performClick();
        // Tapping the pill's parent opens the notification list.
        NotificationsActivity list = follow(prefs, NotificationsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvNotifications);
        // A RecyclerView adds no children until it is measured and laid out, so it is given a
        // 1080x1920 size by hand.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getChildCount());
        assertEquals("Free delivery", ((TextView) rows.getChildAt(1).findViewById(R.id.notificationTitle)).getText().toString());
        // Once listed, the notifications count as read and the pill is hidden.
        assertEquals(View.GONE, pill(list).getVisibility());
    }

    @Test
    public void stepsTypeMediaSizeThenReview() throws Exception {
        startSdk();
        Intent steps = new Intent(host, PrefsActivity.class).putExtra("tag", "item_tag_type");
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, steps).setup().visible().get();
        String[] choices = new String[3];
        // Three steps (type, media, size): each picks the option at child index 1, checks that the
        // chosen-item label echoes it, and proceeds.
        for (int step = 0; step < 3; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup options = (ViewGroup) prefs.getSupportFragmentManager().findFragmentById(R.id.prefs_fragment_container).getView();
            TextView option = (TextView) options.getChildAt(1);
            choices[step] = option.getText().toString();
            option.performClick();
            TextView chosen = (TextView) prefs.findViewById(R.id.chosenItem);
            assertEquals(choices[step], chosen.getText().toString());
            prefs.findViewById(R.id.proceedLayout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // type and size are on the back stack, media is not
        assertEquals(2, prefs.getSupportFragmentManager().getBackStackEntryCount());
        ReviewOrderActivity review = follow(prefs, ReviewOrderActivity.class);
        String summary = ((TextView) review.findViewById(R.id.orderSummary)).getText().toString();
        // The review summary lists the image URI and the three choices picked above, one per line.
        assertEquals("Image: " + image + "\nType: Canvas\nMedia: Matte\nSize: 20 x 30 cm", summary);
    }

    @Test
    public void aRecreatedStepStaysAndBackFromTheFirstLeavesTheMenuWorking() throws Exception {
        startSdk();
        Intent steps = new Intent(host, PrefsActivity.class).putExtra("tag", "item_tag_type");
        // The controller is kept so the same activity can be recreated after proceeding from the
        // type step without choosing.
        org.robolectric.android.controller.ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class, steps).setup().visible();
        controller.get().findViewById(R.id.proceedLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PrefsActivity prefs = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, the media step is still the shown fragment.
        assertEquals("item_tag_media", prefs.getSupportFragmentManager().findFragmentById(R.id.prefs_fragment_container).getTag());
        assertEquals(2, ((ViewGroup) prefs.findViewById(R.id.prefs_fragment_container)).getChildCount());

        // A fresh PrefsActivity at the type step: pressing back from this first step must leave
        // the pill still opening notifications.
        prefs = Robolectric.buildActivity(PrefsActivity.class, steps).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        prefs.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) pill(prefs).getParent()).performClick();
        follow(prefs, NotificationsActivity.class);
    }
}
