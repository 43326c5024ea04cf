/*
 * Turns incoming push messages that carry a "link" data entry into a system notification and
 * ignores all others. showNotification takes the title and body from the notification payload, or
 * otherwise from the data map, and optionally downloads a picture through downloadBitmap. Tapping
 * the notification opens SplashScreen with the link, and SplashScreen forwards it to MainActivity.
 * Any exception while building is printed and the notification is dropped.
 */
package com.garrivia.pipapp.Libraries;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.garrivia.pipapp.Activities.SplashScreen;
import com.garrivia.pipapp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private void showNotification(com.google.firebase.messaging.RemoteMessage message){
        try {
            Map data = message.getData();
            String title = "";
            String body = "";
            if (message.getNotification() != null){
                title = message.getNotification().getTitle();
                body = message.getNotification().getBody();
            } else{
                // A data-only message without "title" or "body" throws here; the catch below
                // swallows it and nothing is shown.
                title = data.get("title").toString();
                body = data.get("body").toString();
            }
            // onMessageReceived() calls this only when the data map contains "link".
            String link = data.get("link").toString();

            Bitmap bitmap = null;
            // An absent or empty "image" entry leaves bitmap null and selects the plain layout; a
            // failed download does the same.
            if(data.get("image") != null) {
                String imageUrl = data.get("image").toString();
                if (!imageUrl.isEmpty())
                    bitmap = downloadBitmap(imageUrl);
            }
            NotificationCompat.Builder notificationBuilder;

            Intent intent = new Intent(this, SplashScreen.class);
            // Setting a type makes this intent differ, under Intent.filterEquals, from a plain
            // launch intent for SplashScreen.
            intent.setType("Notification");
            intent.putExtra("link", link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so an older notification still on screen opens the newest link.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(bitmap != null){
                // The two builders match except that this one adds the big-picture style with the
                // downloaded image.
                notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.logo))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.logo))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            }


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage incoming){
        if (incoming.getData().containsKey("link"))
            showNotification(incoming);
    }

    /**
     * Fetches and decodes an image synchronously on the calling thread. It returns null on any
     * exception or when the data cannot be decoded, so callers must check for null.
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
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
