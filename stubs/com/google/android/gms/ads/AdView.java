// Stand-in for Google Mobile Ads' AdView (an ad service, not rebuilt): an empty view that the
// layouts can hold. No ad ever loads, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs here; Google's AdView fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "banner requested: no ad loads here");
    }

    public void setAdListener(AdListener listener) {
    }
}
