/*
 * Turns the scheduled alarm broadcasts into the app's two reminder notifications. RebootReceiver
 * sets the alarms with a DAILY_TRIGGER or REMIND_TRIGGER action and a TYPE extra. onReceive
 * ignores any other action and makes sure both channels exist on Android O and later. It then
 * builds one notification that opens MainActivity: TYPE EVERYDAY posts the daily text when
 * EVERYDAY_REMINDER is set, and any other TYPE posts the lazy text only when LAZY_REMINDER is set
 * and the stored last workout day is not today.
 */
package com.zallalio.plankchallenge.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.activity.MainActivity;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationReminderReceiver extends BroadcastReceiver {

    /**
     * Fetched on the first matching broadcast and reused for later ones handled by this receiver
     * instance.
     */
    private NotificationManager notificationManager;
    /**
     * Fixed IDs: a repost of the same kind replaces the earlier notification instead of stacking,
     * and the two kinds never replace each other.
     */
    private int everydayNotifyID = 5955;
    private int lazyNotifyID = 5956;

    /**
     * These must match the actions RebootReceiver puts on its alarm intents; the check below
     * ignores case.
     */
    private String DAILY_TRIGGER = "com.zallalio.plankchallenge.action.DAILY_TRIGGER";
    private String REMIND_TRIGGER = "com.zallalio.plankchallenge.action.REMIND_TRIGGER";

    private String dailyChannelName = "DAILY";
    private String dailyChannelId = "com.zallalio.plankchallenge.DAILY_CHANNEL";

    private String remindChannelName = "REMIND";
    private String remindChannelId = "com.zallalio.plankchallenge.REMIND_CHANNEL";

    public NotificationReminderReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts empty so equalsIgnoreCase below can run without the extra; an empty TYPE falls
        // into the lazy branch.
        String type = "";
        if (intent.hasExtra("TYPE"))
            type = intent.getStringExtra("TYPE");

        if (intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase(DAILY_TRIGGER) || intent.getAction().equalsIgnoreCase(REMIND_TRIGGER)) {
                if (notificationManager == null)
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from API 26. Both are created whatever TYPE is, because a
                // notification posted to a missing channel is not shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = notificationManager.getNotificationChannel(dailyChannelId);
                    if (mChannel == null) {
                        mChannel = new NotificationChannel(dailyChannelId, dailyChannelName, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    mChannel = notificationManager.getNotificationChannel(remindChannelId);
                    if (mChannel == null) {
                        mChannel = new NotificationChannel(remindChannelId, remindChannelName, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }

                Intent pushIntent = new Intent(context, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task
                // instead of piling another copy on top.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means both kinds share one
                // PendingIntent, refreshed from this intent each time.
                PendingIntent pIntent = PendingIntent.getActivity(
                        context,
                        0,
                        pushIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                if (type.equalsIgnoreCase("EVERYDAY")) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, dailyChannelId);

                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    // Blue LED, 500 ms on and 1000 ms off, where the device honours
                    // per-notification lights.
                    mBuilder.setLights(Color.BLUE, 500, 1000);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setContentTitle(context.getString(R.string.app_name));

                    mBuilder.setContentIntent(pIntent);
                    // Body text is read from preferences at delivery time, so changing
                    // EVERYDAY_TEXT affects the next notification without rescheduling.
                    mBuilder.setContentText(SharedPreferencesStorage.getStringValue(context, "EVERYDAY_TEXT"));

                    // Checked when the alarm fires, so a firing alarm posts nothing while
                    // EVERYDAY_REMINDER is false.
                    if (SharedPreferencesStorage.getBooleanValue(context, "EVERYDAY_REMINDER"))
                        notificationManager.notify(everydayNotifyID, mBuilder.build());
                } else {

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, remindChannelId);

                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    mBuilder.setLights(Color.BLUE, 500, 1000);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setContentTitle(context.getString(R.string.app_name));

                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setContentText(SharedPreferencesStorage.getStringValue(context, "LAZY_TEXT"));

                    if (SharedPreferencesStorage.getBooleanValue(context, "LAZY_REMINDER")) {
                        Calendar mCurrentTime = Calendar.getInstance();

                        // Today's date and LAST_WORKOUT_DAY are compared as plain strings, so the
                        // stored day must use this same yyyy-MM-dd format to ever match.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String currentDate = formatter.format(mCurrentTime.getTime());

                        // Only remind when no workout was recorded today
                        String lastWorkoutDate = SharedPreferencesStorage.getStringValue(context, "LAST_WORKOUT_DAY");
                        // An older stored day or none at all fails this comparison, so the
                        // reminder is posted.
                        if (!currentDate.equalsIgnoreCase(lastWorkoutDate))
                            notificationManager.notify(lazyNotifyID, mBuilder.build());
                    }
                }
            }
        }
    }
}
