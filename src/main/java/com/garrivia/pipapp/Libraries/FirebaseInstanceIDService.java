/*
 * Logs the new messaging registration token each time a refresh is reported; the token is not
 * stored or sent anywhere here.
 */
package com.garrivia.pipapp.Libraries;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInstanceIDService extends com.google.firebase.iid.FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh(){
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("Token","Refreshed token: " + refreshedToken);
    }


}
