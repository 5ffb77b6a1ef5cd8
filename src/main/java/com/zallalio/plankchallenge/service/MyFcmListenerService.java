/*
 * Turns incoming Firebase Cloud Messaging data messages into notifications. onMessageReceived
 * hands the data map to sendNotification. That method reads push_type, title and message, creates
 * the channel on Android O and later if it is missing, and takes one of three branches. NEW_APP
 * promotes another app at most once per package name, and only if it isn't installed. NOTIFICATION
 * opens MainActivity with the text and an optional image URL, and any other type opens
 * SplashActivity. Every notification posted here reuses one ID, so a newer push replaces the one
 * this service showed before.
 */
package com.zallalio.plankchallenge.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.activity.MainActivity;
import com.zallalio.plankchallenge.activity.SplashActivity;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;
import com.zallalio.plankchallenge.util.PhoneManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFcmListenerService";
    private int notifyID = 5961;

    private NotificationManager notificationManager;

    /**
     * A timestamp is appended to this prefix for each notification, so successive intents differ
     * by action and are not merged into one earlier PendingIntent despite the shared request code
     * 0.
     */
    private final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";

    private String notificationChannelName = "NOTIFICATION";
    private String notificationChannelId = "com.zallalio.plankchallenge.NOTIFICATION_CHANNEL";

    private static Object blocker = new Object();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is read; any notification block in the message is not used here.
        Map<String, String> data = message.getData();

        sendNotification(data);
    }

    /**
     * Values are cast to String from the raw map, and a missing key leaves its field null. A null
     * push_type reaches the last branch because the literal-first equalsIgnoreCase calls return
     * false.
     */
    private void sendNotification(Map map) {
        String pushType = (String) map.get("push_type");
        String title = (String) map.get("title");
        String message = (String) map.get("message");

        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = notificationManager.getNotificationChannel(notificationChannelId);
            if (mChannel == null) {
                mChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        if ("NEW_APP".equalsIgnoreCase(pushType)) {
            if (map.containsKey("extra_data")) {
                try {
                    // extra_data must be a JSON string; a parse failure or any other exception in
                    // this branch is caught below, and nothing is posted.
                    JSONObject jsonObject = new JSONObject((String) map.get("extra_data"));
                    String installUrl = "";
                    // isNull is true both for a missing key and for JSON null, so either case
                    // keeps the empty default.
                    if (!jsonObject.isNull("link"))
                        installUrl = jsonObject.getString("link");

                    String packageName = "";
                    if (!jsonObject.isNull("packageName"))
                        packageName = jsonObject.getString("packageName");

                    // Seen packages are kept as one comma-separated string and checked by
                    // whole entry.
                    String packageArray = SharedPreferencesStorage.getStringValue(getApplicationContext(), "RECEIVED_PUSH_APP_DATA");

                    // Notify only once per promoted package
                    if (packageName.length() > 0 && !(packageArray + ",").contains(", " + packageName + ",")) {
                        // Appending ", name" keeps the format the check relies on. For example,
                        // with ", a.b, c.d" stored, the test string ", a.b, c.d," contains ",
                        // c.d," but not ", c,", so only whole entries match.
                        packageArray += ", " + packageName;
                        // The package is recorded before the install check, so a package already
                        // installed when first pushed is never offered again.
                        SharedPreferencesStorage.setStringValue(getApplicationContext(), "RECEIVED_PUSH_APP_DATA", packageArray);

                        if (packageName != null && !PhoneManager.isPackageInstalled(packageName, getApplicationContext())) {
                            // Stores the raw extra_data JSON under NEW_APP_DATA, overwriting any
                            // earlier promotion.
                            SharedPreferencesStorage.setStringValue(getApplicationContext(), "NEW_APP_DATA", jsonObject.toString());
                            // Tapping the notification hands the link to whatever handles
                            // ACTION_VIEW for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));

                            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setSound(defaultSoundUri)
                                    .setLights(Color.BLUE, 500, 1000)
                                    .setAutoCancel(true)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentIntent(pendingIntent);

                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(message);

                            notificationManager.notify(notifyID, notificationBuilder.build());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("NOTIFICATION".equalsIgnoreCase(pushType)) {
            // Stays empty when extra_data is missing, cannot be parsed or has no image.
            String imageUrl = "";
            if (map.containsKey("extra_data")) {
                try {
                    JSONObject jsonObject = new JSONObject((String) map.get("extra_data"));
                    if (!jsonObject.isNull("image"))
                        imageUrl = jsonObject.getString("image");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK together with NEW_TASK wipes the app's existing task, so MainActivity
            // starts as its new root. NEW_TASK is needed anyway because a service starts it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(ACTION_NOTIFICATION + System.currentTimeMillis());
            // TYPE carries push_type exactly as received, so its letter case may vary.
            intent.putExtra("TYPE", pushType);
            intent.putExtra("TITLE", title);
            intent.putExtra("MESSAGE", message);
            intent.putExtra("IMAGE_URL", imageUrl);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(defaultSoundUri)
                    .setLights(Color.BLUE, 500, 1000)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);

            notificationManager.notify(notifyID, notificationBuilder.build());
        } else {
            // Fallback for any other or missing push_type. This notification sets no title or
            // text, only the icon, sound and a green light. It opens SplashActivity with the push
            // type and the app name as extras.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(ACTION_NOTIFICATION + System.currentTimeMillis());
            intent.putExtra("PUSH_TYPE", pushType);
            intent.putExtra("TITLE", getString(R.string.app_name));

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(defaultSoundUri)
                    .setLights(Color.GREEN, 500, 1000)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(notifyID, notificationBuilder.build());
        }
    }
}
