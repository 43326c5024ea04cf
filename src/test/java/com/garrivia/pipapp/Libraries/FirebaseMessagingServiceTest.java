/*
 * Checks how the messaging service turns an incoming data message into a notification. Each test
 * fills a Bundle with payload keys and delivers it to a freshly created service. It then reads the
 * posted notification back through the shadow of the same NotificationManager. The cases are: a
 * linked message with an image, whose tap intent is replayed into MainActivity; a payload whose
 * "gcm.notification" keys supply the text; and a message without a "link" key, which must post
 * nothing.
 */
package com.garrivia.pipapp.Libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.Activities.SplashScreen;
import com.garrivia.pipapp.AppTestSupport;
import com.garrivia.pipapp.editor.AboutFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshDevice();
        // Taken from the same Application the service runs in, so shadowOf(notifications) sees
        // what the service posted.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliver(Bundle data) {
        // A new service is built for every delivery and taken through create(), so its onCreate
        // has run before onMessageReceived is called.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // RemoteMessage wraps the Bundle as it stands, so every key put by the test becomes
        // message data.
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aLinkedMessageNotifiesAndItsTapReachesTheDeepLink() throws Exception {
        Bundle data = new Bundle();
        data.putString("link", "frames://about");
        data.putString("title", "New frames");
        data.putString("body", "Open the about page");
        data.putString("image", "http://images.example/previews/love-1-p.jpg");
        deliver(data);

        // The test expects the service to post under id 0 with no tag, because getNotification(0)
        // looks up exactly that entry.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("New frames", shadowOf(notification).getContentTitle().toString());
        assertEquals("Open the about page", shadowOf(notification).getContentText().toString());
        // The "image" key is what produces a big picture; the next test leaves it out and expects
        // getBigPicture to be null.
        assertNotNull(shadowOf(notification).getBigPicture());

        // getSavedIntent recovers the Intent inside the PendingIntent. A tap opens SplashScreen,
        // not MainActivity directly.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        MainActivity main = AppTestSupport.startWith(tap);
        assertEquals(AboutFragment.class, AppTestSupport.shown(main).getClass());
    }

    @Test
    public void thePayloadTitleWinsAndNoImageGivesAPlainNotification() throws Exception {
        Bundle data = new Bundle();
        data.putString("link", "frames://home");
        // Only the "gcm.notification" keys are set here, with no plain "title" or "body", so the
        // expected title proves those keys are read.
        data.putString("gcm.notification.title", "Payload title");
        data.putString("gcm.notification.body", "Payload body");
        deliver(data);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Payload title", shadowOf(notification).getContentTitle().toString());
        assertNull(shadowOf(notification).getBigPicture());
    }

    @Test
    public void aMessageWithoutALinkPostsNothing() {
        Bundle data = new Bundle();
        data.putString("title", "No link");
        data.putString("body", "Nothing to open");
        deliver(data);
        // A title and body alone are not enough: without "link" the manager holds no notifications
        // at all.
        assertEquals(0, shadowOf(notifications).size());
    }
}
