package com.garrivia.pipapp.Libraries;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.a.ad;

import com.garrivia.pipapp.Activities.SplashScreen;
import com.garrivia.pipapp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Builds and posts a notification that reopens SplashScreen carrying the message's link.
     */
    private void showNotification(com.google.firebase.messaging.b_2 message){
        try {
            Map data = message.b();
            String title = "";
            String body = "";
            // Title and body come from the notification payload when present, otherwise from the
            // data map. A missing data key throws, is caught below, and no notification is posted.
            if (message.c() != null){
                title = message.c().a();
                body = message.c().b();
            } else{
                title = data.get("title").toString();
                body = data.get("body").toString();
            }
            // a() calls this only when the data map contains "link".
            String link = data.get("link").toString();

            Bitmap bitmap = null;
            // An absent or empty "image" gives a plain notification; a failed download also leaves
            // bitmap null.
            if(data.get("image") != null) {
                String imageUrl = data.get("image").toString();
                if (!imageUrl.isEmpty())
                    bitmap = downloadBitmap(imageUrl);
            }
            ad.d_2 notificationBuilder;

            Intent intent = new Intent(this, SplashScreen.class);
            intent.setType("Notification");
            intent.putExtra("link", link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification replace the
            // extras, so the pending intent carries the latest link.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(bitmap != null){
                notificationBuilder = new ad.d_2(this)
                    .a(R.drawable.logo)
                    .a(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.logo))
                    .a((CharSequence) title)
                    .b((CharSequence) body)
                    .a(new ad.b_2()
                            .a(bitmap))
                    .a(true)
                    .a(defaultSoundUri)
                    .a(pendingIntent);
            } else {
                notificationBuilder = new ad.d_2(this)
                    .a(R.drawable.logo)
                    .a(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.logo))
                    .a((CharSequence) title)
                    .b((CharSequence) body)
                    .a(true)
                    .a(defaultSoundUri)
                    .a(pendingIntent);
            }


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed ID 0 means each new notification replaces the previous one.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.a());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void a(com.google.firebase.messaging.b_2 incoming){
        // Messages whose data has no "link" key are ignored.
        if (incoming.b().containsKey("link"))
            showNotification(incoming);
    }

    /**
     * Returns null on any failure. It blocks on the network, so it must not run on the main
     * thread.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL thumb_u = new URL(url);
            HttpURLConnection connection=(HttpURLConnection)thumb_u.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
