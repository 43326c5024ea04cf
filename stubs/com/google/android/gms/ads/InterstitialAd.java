// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt): no ad ever loads,
// so isLoaded() is false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "interstitial requested: no ad loads here");
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Google's InterstitialAd returns true here once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
