/*
 * Shared setup for the frames app tests. freshDevice resets the host fakes and the app's statics.
 * start and startWith run SplashScreen until it launches MainActivity and then build that
 * activity. settle and waitFor pump the main looper while background work completes. Tests call
 * freshDevice first, because start needs the backend and the cache that it prepares.
 */
package com.garrivia.pipapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.Activities.SplashScreen;
import com.garrivia.pipapp.Libraries.JsonCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import host.Backend;
import host.MediaStoreProvider;

/** Starts the app as the host does (tests of the frames app share it). */
public class AppTestSupport {

    /** A fresh device: backend and media store up, storage granted, the app's statics as at launch. */
    public static Application freshDevice() throws Exception {
        Backend.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A fixed Android id, which the referral tests compare their reports against.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Clearing the static instance field, like the MainActivity statics below, sets these back
        // to their launch values so no state from an earlier test carries over.
        ReflectionHelpers.setStaticField(JsonCache.class, "instance", null);
        MainActivity.homeJson = null;
        MainActivity.frameClickCount = 0;
        MainActivity.isFirstLaunch = true;
        return app;
    }

    public static void settle(long millis) throws InterruptedException {
        // The do-while idles at least once even for 0 ms; settle(300) runs about 30 rounds of idle
        // plus a 10 ms sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 500 rounds of settle(10), roughly five seconds, without failing; callers
        // assert the outcome themselves.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            settle(10);
        }
    }

    /** Launches SplashScreen (with a link when given) and follows it to MainActivity. */
    public static MainActivity start(String link) throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        if (link != null) {
            launch.putExtra("link", link);
        }
        return startWith(launch);
    }

    public static MainActivity startWith(Intent launch) throws Exception {
        // Waiting with peek leaves the splash's MainActivity intent queued, so
        // getNextStartedActivity can take it below.
        final Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is built from the intent the splash sent, so it gets the extras the splash
        // set. visible attaches the window, and the settle lets its first fragment load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        settle(300);
        return activity;
    }

    /** Lays a list out tall enough for all its rows to be bound. */
    public static <T extends android.view.View> T laidOut(T view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return view;
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
    }
}
