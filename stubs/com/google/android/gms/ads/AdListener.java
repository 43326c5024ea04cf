// Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt). No ad ever loads, so
// the stand-ins never call it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
