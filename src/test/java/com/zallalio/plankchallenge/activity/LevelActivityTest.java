package com.zallalio.plankchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SqlDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LevelActivity open(int typeChallenge) {
        Intent intent = new Intent(app, LevelActivity.class).putExtra("TYPE_CHALLENGE", typeChallenge);
        return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
    }

    private static TextView level(LevelActivity activity, int level) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.level_list)).getChildAt(level - 1);
    }

    @Test
    public void levelShowsItsNextDayStartsItAndRefreshesWhenItIsFinished() {
        SqlDatabase.saveChallengeCompleted(app, 1, 2);
        SqlDatabase.saveChallengeCompleted(app, 1, 2);
        LevelActivity activity = open(1);
        assertEquals("Elbow plank", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Level 1: Day 1 of 30", level(activity, 1).getText().toString());
        assertEquals("Level 2: Day 3 of 30", level(activity, 2).getText().toString());

        level(activity, 2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChallengeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.intent.getIntExtra("DAY_COUNT", 0));
        assertEquals(1, started.intent.getIntExtra("TYPE_CHALLENGE", 0));
        assertEquals(2, started.intent.getIntExtra("LEVEL", 0));

        // The challenge saves its day and comes back with IS_FINISH.
        SqlDatabase.saveChallengeCompleted(app, 1, 2);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("IS_FINISH", true));
        assertEquals("Level 2: Day 4 of 30", level(activity, 2).getText().toString());
    }

    @Test
    public void finishedLevelIsStartedAgainFromDayOne() {
        for (int day = 1; day <= 30; day++) {
            SqlDatabase.saveChallengeCompleted(app, 4, 3);
        }
        LevelActivity activity = open(4);
        assertEquals("Side plank Right", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        level(activity, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, SqlDatabase.getDayCount(app, 4, 3));
        assertEquals("Level 3: Day 1 of 30", level(activity, 3).getText().toString());
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("DAY_COUNT", 0));
    }
}
