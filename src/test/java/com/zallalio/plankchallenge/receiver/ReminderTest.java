/*
 * Drives the app's reminder alarms under Robolectric and checks both what gets scheduled and what
 * firing an alarm posts. The helpers read the shadowed alarm and notification managers. alarm
 * finds a scheduled alarm by the action of its pending intent, assertNext checks its time of day
 * and daily repeat, and fire delivers it and returns the notification it posted. The tests reach
 * the alarms three ways: starting the app and using its menu, calling the reboot receiver
 * directly, and broadcasting boot completion.
 */
package com.zallalio.plankchallenge.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.activity.MainActivity;
import com.zallalio.plankchallenge.activity.MainActivityTest;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Actions of the two alarm intents. alarm() matches on these, and fire() maps this one to
     * notification id 5955 and any other action to 5956.
     */
    private static final String DAILY_TRIGGER = "com.zallalio.plankchallenge.action.DAILY_TRIGGER";
    private static final String REMIND_TRIGGER = "com.zallalio.plankchallenge.action.REMIND_TRIGGER";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow view of the alarm manager, used to list and fire the app's alarms without waiting for
     * their time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Returns the first scheduled alarm whose pending intent carries the action, or null when
        // none does; the tests use null to show an alarm was never set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Checks that the alarm repeats daily from the next time of day given. */
    private void assertNext(ShadowAlarmManager.ScheduledAlarm alarm, int hour) {
        // The trigger time is read in the default time zone, so the hour check matches a local
        // time of day, such as 20 for the lazy reminder at 20:00.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The alarm must be the next occurrence: not in the past, allowing one second of slack,
        // and no more than a day ahead. At 21:00, for example, a 20:00 alarm must fall on the next
        // day, about 23 hours off.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 1000);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // It must repeat every 24 hours rather than fire once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    /** Fires the alarm of that action and returns the reminder it posts, if any. */
    private Notification fire(String action) {
        // Clears earlier notifications first, so a reminder posted by an earlier fire cannot be
        // mistaken for one from this fire.
        notificationManager.cancelAll();
        alarms.fireAlarm(alarm(action));
        // Firing only queues the broadcast; idling the main looper runs the receiver before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNotification returns null when nothing was posted under that id.
        return notifications.getNotification(action.equals(DAILY_TRIGGER) ? 5955 : 5956);
    }

    @Test
    public void dailyReminderSwitchedOnInTheMenuSetsItsAlarmWhichPostsTheDailyText() {
        // Starting the app sets only the 20:00 lazy reminder; the daily one stays off until the
        // menu turns it on.
        MainActivity main = MainActivityTest.startApp();
        assertNull(alarm(DAILY_TRIGGER));
        assertNext(alarm(REMIND_TRIGGER), 20);

        // The menu item toggles the stored flag: the first click turns it on and schedules the
        // 8:00 alarm, and the second click turns it off.
        MainActivityTest.clickMenu(main, R.string.daily_reminder);
        assertTrue(SharedPreferencesStorage.getBooleanValue(app, SharedPreferencesStorage.EVERYDAY_REMINDER));
        assertNext(alarm(DAILY_TRIGGER), 8);
        Notification notification = fire(DAILY_TRIGGER);
        assertEquals(app.getString(R.string.everyday_default_text), shadowOf(notification).getContentText().toString());
        // Tapping the reminder must open the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivityTest.clickMenu(main, R.string.daily_reminder);
        assertTrue(!SharedPreferencesStorage.getBooleanValue(app, SharedPreferencesStorage.EVERYDAY_REMINDER));
        // With the flag off, the daily alarm posts nothing.
        assertNull(fire(DAILY_TRIGGER));
    }

    @Test
    public void lazyReminderPostsUnlessAWorkoutWasSavedToday() {
        // Calling the reboot receiver directly schedules the alarms without a broadcast. No
        // workout is stored yet, so the lazy reminder shows its default text.
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(app.getString(R.string.lazy_default_text), shadowOf(fire(REMIND_TRIGGER)).getContentText().toString());

        // Today's date, in yyyy-MM-dd form and the default time zone, marks a workout as saved
        // today, which keeps the lazy alarm silent.
        SharedPreferencesStorage.setStringValue(app, SharedPreferencesStorage.LAST_WORKOUT_DAY, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertNull(fire(REMIND_TRIGGER));
    }

    @Test
    public void bootSetsBothAlarmsAgain() {
        // The flag is set before boot so that the receiver restores the daily alarm as well as the
        // lazy one.
        SharedPreferencesStorage.setBooleanValue(app, SharedPreferencesStorage.EVERYDAY_REMINDER, true);
        // Setting the package on the intent makes it reach the app's own boot receiver; idling the
        // looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNext(alarm(DAILY_TRIGGER), 8);
        assertNext(alarm(REMIND_TRIGGER), 20);
        // Exactly two alarms means boot scheduled each one once, with none doubled or left over.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
