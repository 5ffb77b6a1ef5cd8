/*
 * Checks how the app's push message service turns incoming messages into notifications, and that a
 * token refresh reaches the app's server. The push helper builds a message's data, hands it
 * straight to the service and returns the intent behind the first posted notification, or null
 * when nothing was posted. The last test starts a local server on a free port and points the app
 * at it through a system property. It then waits for the token to arrive there.
 */
package com.zallalio.plankchallenge.service;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.plankchallenge.activity.MainActivity;
import com.zallalio.plankchallenge.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    /**
     * Robolectric.setupService creates the service and runs its onCreate, so onMessageReceived can
     * be called on it directly.
     */
    private final MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);

    /** Hands a push to the app as the push service does and returns the intent of what it posts. */
    private Intent push(String pushType, String extraData) {
        // Clears earlier notifications so that size() and get(0) see only what this push posted.
        notificationManager.cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("push_type", pushType);
        data.put("title", "News");
        data.put("message", "Something new");
        // A null extraData leaves the key out entirely, which covers pushes that carry no extra
        // data.
        if (extraData != null) {
            data.put("extra_data", extraData);
        }
        service.onMessageReceived(new RemoteMessage("sender", data));
        if (notifications.size() == 0) {
            return null;
        }
        // Only the first notification is read, because each push is expected to post at most one.
        Notification notification = notifications.getAllNotifications().get(0);
        // The saved intent of the content intent shows where tapping the notification leads.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newAppPushIsShownOncePerPackageAndNotWhenInstalled() {
        // The extra data names a link to open and the package it belongs to.
        String newApp = "{\"link\":\"http://example.org/app\",\"packageName\":\"org.example.app\"}";
        Intent intent = push("NEW_APP", newApp);
        // The first push for the package opens its link with a view intent.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/app", intent.getDataString());
        // The same package a second time posts nothing, and neither does a new-app push with no
        // extra data.
        assertEquals(null, push("NEW_APP", newApp));
        assertEquals(null, push("NEW_APP", null));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.installed";
        // Once the package manager reports the package as installed, a push for it posts nothing.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(null, push("NEW_APP", "{\"packageName\":\"org.example.installed\"}"));
    }

    @Test
    public void notificationPushOpensTheMainScreenWithItsMessageAndOtherPushesTheLauncher() {
        Intent intent = push("NOTIFICATION", "{\"image\":\"http://example.org/picture.png\"}");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The image address from the extra data travels to the main screen as the IMAGE_URL extra.
        assertEquals("http://example.org/picture.png", intent.getStringExtra("IMAGE_URL"));
        // Starting the main screen with the notification's intent shows the push's title and
        // message in a dialog; idling lets the dialog appear.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        assertEquals("Something new", shadowOf(dialog).getMessage().toString());

        // A RATE push opens the splash screen instead.
        intent = push("RATE", null);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshLandsTheTokenOnTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the URL.
        AppServer server = new AppServer(0);
        // The app reads its server address from this property.
        System.setProperty("plankchallenge.url", "http://127.0.0.1:" + server.getPort());
        try {
            Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
            // Polls every 100 ms for up to 20 seconds, because the token may reach the server
            // after onTokenRefresh returns; the assertions below fail if none arrived.
            long end = System.currentTimeMillis() + 20000;
            while (server.getFcmTokens().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // One request only: the app read the server's answer, so it did not try again.
            Thread.sleep(500);
            assertEquals(1, server.getFcmTokens().size());
            // The token sent must be the instance ID's token.
            assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getFcmTokens().get(0));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
