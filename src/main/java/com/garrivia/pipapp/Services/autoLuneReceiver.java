/*
 * On any broadcast it receives, logs and toasts the receipt, then schedules one run of
 * autoLuneService through AutoLuneScheduler.
 */
package com.garrivia.pipapp.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class autoLuneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("AutoLune","Received");
        Toast.makeText(context, "Received", Toast.LENGTH_SHORT).show();
        AutoLuneScheduler.scheduleAutoLune(context);
    }
}
