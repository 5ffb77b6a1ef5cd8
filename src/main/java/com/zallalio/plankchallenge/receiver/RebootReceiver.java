/*
 * Re-creates the two daily reminder alarms after boot, since AlarmManager alarms do not survive a
 * restart. For each reminder whose preference flag is on, it reads the stored hour:minute time,
 * picks its next occurrence today or tomorrow, and sets a repeating RTC_WAKEUP alarm that
 * broadcasts to NotificationReminderReceiver with the matching action and TYPE extra. The two
 * blocks run independently, and their different actions keep the two PendingIntents distinct.
 */
package com.zallalio.plankchallenge.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;

import java.util.Calendar;

public class RebootReceiver extends BroadcastReceiver {
    static final String ACTION = "android.intent.action.BOOT_COMPLETED";

    /**
     * These must equal the action strings NotificationReminderReceiver accepts.
     */
    private String DAILY_TRIGGER = "com.zallalio.plankchallenge.action.DAILY_TRIGGER";
    private String REMIND_TRIGGER = "com.zallalio.plankchallenge.action.REMIND_TRIGGER";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SharedPreferencesStorage.getBooleanValue(context, "EVERYDAY_REMINDER")) {
            String triggerTime = SharedPreferencesStorage.getStringValue(context, "EVERYDAY_TIME");
            // The stored time is split on the colon; for example, "07:30" gives hour 7 and minute
            // 30.
            String[] triggerTimeSplit = triggerTime.split(":");

            Calendar now = Calendar.getInstance();
            long currentTime = now.getTimeInMillis();

            // Moves the calendar to today's trigger time while currentTime keeps the real moment
            // of boot.
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(triggerTimeSplit[0]));
            now.set(Calendar.MINUTE, Integer.parseInt(triggerTimeSplit[1]));
            now.set(Calendar.SECOND, 0);

            // Trigger time already passed today: start tomorrow
            long timeDifference = currentTime - now.getTimeInMillis();
            if (timeDifference > 0) {
                // For example, booting at 09:00 with a 07:30 trigger gives a positive difference,
                // so the first alarm is tomorrow at 07:30; a 21:00 trigger stays today.
                now.add(Calendar.DATE, 1);
            }

            long startUpTime = now.getTimeInMillis();

            int requestCode = SharedPreferencesStorage.REMINDER_PENDING_INTENT_ID;
            // setClass makes the broadcast explicit so it goes straight to
            // NotificationReminderReceiver, and the action lets it pass that receiver's action
            // check.
            Intent resetIntent = new Intent(DAILY_TRIGGER);
            resetIntent.setClass(context, NotificationReminderReceiver.class);
            resetIntent.putExtra("TYPE", "EVERYDAY");

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with
            // these.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, resetIntent, flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Drops any alarm already set with an equal PendingIntent before the new schedule is
            // set.
            alarmManager.cancel(pendingIntent);
            // RTC_WAKEUP uses wall-clock time and wakes the device; it repeats every INTERVAL_DAY
            // from startUpTime, and from API 19 the system may shift repeating alarms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startUpTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        // Same steps for the lazy reminder, using its own time key, request code, action and TYPE
        // "LAZY".
        if (SharedPreferencesStorage.getBooleanValue(context, "LAZY_REMINDER")) {
            String triggerTime = SharedPreferencesStorage.getStringValue(context, "LAZY_TIME");
            String[] triggerTimeSplit = triggerTime.split(":");

            Calendar now = Calendar.getInstance();
            long currentTime = now.getTimeInMillis();

            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(triggerTimeSplit[0]));
            now.set(Calendar.MINUTE, Integer.parseInt(triggerTimeSplit[1]));
            now.set(Calendar.SECOND, 0);

            long timeDifference = currentTime - now.getTimeInMillis();
            if (timeDifference > 0) {
                now.add(Calendar.DATE, 1);
            }

            long startUpTime = now.getTimeInMillis();

            int requestCode = SharedPreferencesStorage.LAZY_PENDING_INTENT_ID;
            Intent resetIntent = new Intent(REMIND_TRIGGER);
            resetIntent.setClass(context, NotificationReminderReceiver.class);
            resetIntent.putExtra("TYPE", "LAZY");

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, resetIntent, flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startUpTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
