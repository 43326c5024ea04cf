/*
 * Receiver for install referrer broadcasts. It logs the intent, reports the referrer's source
 * together with the device id to a backend, and then passes the same intent on to the analytics
 * CampaignTrackingReceiver. The backend call is fire-and-forget: both response handlers are empty.
 */
package com.garrivia.pipapp.Libraries;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CTReceiver extends BroadcastReceiver {

    private AppSettings settings;
    private AppUtils deviceUtils;
    private String referralUrl = "http://app-backend.example/referral.php?";
    @Override
    public void onReceive(Context context, Intent intent) {
        settings = new AppSettings(context);
        deviceUtils = new AppUtils();
            settings.log("ReferralReceiver", " " + intent.getAction());
            settings.log("ReferralReceiver", " " + intent.getDataString());
            settings.log("ReferralReceiver", " " + intent.toString());
            settings.log("ReferralReceiver", " " + intent.getStringExtra("referrer"));

            String source = intent.getStringExtra("referrer");
            // Both the plain and the URL-encoded form of the key are accepted; a broadcast without
            // a referrer reports nothing.
            if (source != null && (source.contains("utm_source=") || source.contains("utm_source%3D"))){
                // Only the key text is removed and everything after it stays. "utm_source=news"
                // sends src "news", while "utm_source%3Dnews%26utm_medium%3Demail" sends
                // "news%26utm_medium%3Demail".
                source = source.replace("utm_source=","");
                source = source.replace("utm_source%3D","");
                final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                // Ten-second timeout in milliseconds.
                client.setTimeout(10000);
                settings.log("Intent URl", referralUrl + "devid=" + deviceUtils.getDeviceId(context) + "&src=" + source);
                client.get(referralUrl + "devid=" + deviceUtils.getDeviceId(context) + "&src=" + source, new com.loopj.android.http.AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int responseCode, cz.msebera.android.httpclient.Header[] h, byte[] response) {
                    }

                    @Override
                    public void onFailure(int responseCode, cz.msebera.android.httpclient.Header[] h, byte[] response, Throwable thr) {
                    }
                });
            }
            // Forwarding runs whether or not a referrer was found, so analytics sees every
            // broadcast.
            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            receiver.onReceive(context,intent);
    }
}
