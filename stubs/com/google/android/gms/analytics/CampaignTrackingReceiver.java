// Stand-in for Google Analytics' CampaignTrackingReceiver (an analytics service, not rebuilt):
// logs the install referrer it is handed and keeps the last one in `lastReferrer`.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
        Log.d("CampaignTracking", "referrer: " + lastReferrer);
    }
}
