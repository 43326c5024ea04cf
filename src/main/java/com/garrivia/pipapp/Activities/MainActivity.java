/*
 * Sets up the process-wide state the app's fragments read through static fields: preferences,
 * intervals, the analytics tracker, the interstitial ad and the home JSON. It then opens the first
 * screen by handing a link to DeepLinkHandler. onCreate must run before any fragment touches those
 * statics, because it is what assigns them. The attached-image flag and the selected images are
 * per-instance state, read and replaced through the getters and setters. Purchases go through
 * Billing and end in AppSettings.savePremium, and permission results are passed on to whatever
 * fragment sits in R.id.fragment_switch.
 */
package com.garrivia.pipapp.Activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.garrivia.pipapp.DeepLinkHandler;
import com.garrivia.pipapp.Libraries.AnalyticsApplication;
import com.garrivia.pipapp.Libraries.AppSettings;
import com.garrivia.pipapp.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import host.Billing;

/**
 * The main screen. Its fragments take turns in R.id.fragment_switch: the home fragment, or the
 * screen of the "link" that SplashScreen hands on. The values the fragments share live here.
 */
public class MainActivity extends AppCompatActivity {

    public static SharedPreferences prefs;
    public static String homeJson;
    /**
     * Overwritten from the "version" preference in onCreate; 1 is used only when that key is
     * missing on the first create of the process.
     */
    public static int pendingAction = 1;
    public static int fadInterval = 4;
    public static int dadInterval = 3;
    public static boolean isFirstLaunch = true;
    public static Tracker analyticsTracker;
    public static InterstitialAd interstitialAd;
    public static int frameClickCount = 0;

    public String imagePath = "";
    private boolean imageAttached = false;
    private ArrayList<Uri> selectedImageUris = new ArrayList<>();
    private AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Each read uses the static's current value as its default, so a missing key keeps what
        // the process already holds: 1, 4 and 3 on a fresh process, or whatever an earlier read or
        // write left there.
        pendingAction = prefs.getInt("version", pendingAction);
        fadInterval = prefs.getInt("fad", fadInterval);
        dadInterval = prefs.getInt("dad", dadInterval);
        appSettings = new AppSettings(this);
        // The tracker comes from the Application subclass, so the manifest must name
        // AnalyticsApplication as the application or this cast fails.
        analyticsTracker = ((AnalyticsApplication) getApplication()).getTracker();

        // ImageLoader is a process-wide singleton; the guard lets only the first created activity
        // configure it, and later creates reuse that setup.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        // The request starts here, before other code reaches the ad through the static field; each
        // create replaces the previous ad object.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialId));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        String json = getIntent().getStringExtra("home_json");
        // A missing extra leaves homeJson as it was, so JSON received by an earlier create
        // survives a start without it.
        if (json != null) {
            homeJson = json;
        }
        // Only a fresh create acts on the link; after a recreation the fragment manager restores
        // what was already in the container.
        if (savedInstanceState == null) {
            String link = getIntent().getStringExtra("link");
            // SplashScreen sends an empty link on a plain start
            boolean linked = link != null && !link.isEmpty();
            // Example: a "link" extra of null or "" becomes deeplinkPrefix followed by "home"; any
            // other value is passed on unchanged.
            new DeepLinkHandler(this, linked ? link : getString(R.string.deeplinkPrefix) + "home");
        }
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public boolean getImageAttached() {
        return imageAttached;
    }

    public void setImageAttached(boolean imageAttached) {
        this.imageAttached = imageAttached;
    }

    public void clearSelectedImages() {
        selectedImageUris.clear();
    }

    public ArrayList<Uri> getSelectedImageUris() {
        // Returns the live list, not a copy, so callers that add to it change the activity's state
        // directly.
        return selectedImageUris;
    }

    public void setSelectedImageUris(ArrayList<Uri> selectedImageUris) {
        // Replaces the reference, so a list obtained earlier from getSelectedImageUris no longer
        // reflects the activity's state afterwards.
        this.selectedImageUris = selectedImageUris;
    }

    /**
     * Buys "remove_ads" from the store; a purchase makes this install premium.
     */
    public void purchaseRemoveAds() {
        // Both outcomes arrive through the listener; only onPurchased records premium, and a
        // failed purchase only shows the reason it carries.
        Billing.purchase("remove_ads", new Billing.PurchaseListener() {
            @Override
            public void onPurchased(String sku) {
                appSettings.savePremium(MainActivity.this, true);
            }

            @Override
            public void onNotPurchased(String sku, String reason) {
                Toast.makeText(MainActivity.this, reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Restores "remove_ads" when the store says this account owns it.
     */
    public void restorePurchases() {
        // Premium is set only when the returned list contains "remove_ads"; any other list, empty
        // or not, leads to the toast.
        List<String> owned = Billing.restore();
        if (owned.contains("remove_ads")) {
            appSettings.savePremium(this, true);
        } else {
            Toast.makeText(this, "No purchases to restore", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fragment that asked for permissions through the activity does not get the result
        // itself, so it is forwarded to the fragment now in the container; an empty container
        // drops it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
