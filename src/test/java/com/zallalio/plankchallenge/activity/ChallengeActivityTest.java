package com.zallalio.plankchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;
import com.zallalio.plankchallenge.storage.SqlDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The count runs on the activity's own Timer in real time, so these tests take as long as a plank. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<ChallengeActivity> open(int dayCount, int typeChallenge, int level) {
        Intent intent = new Intent(app, ChallengeActivity.class)
                .putExtra("DAY_COUNT", dayCount).putExtra("TYPE_CHALLENGE", typeChallenge).putExtra("LEVEL", level);
        return Robolectric.buildActivity(ChallengeActivity.class, intent).setup();
    }

    /** Lets the main looper run what the Timer hands it until the condition holds. */
    private static void waitFor(Callable<Boolean> condition, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int count(ChallengeActivity activity) {
        return ReflectionHelpers.getField(activity, "countDownMaxValue");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void challengeCountsDownToItsEndAndSavesTheDay() throws Exception {
        // Every sound is a playable 100 ms clip; the sounds played are noted.
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        final ChallengeActivity activity = open(1, 1, 1).get();
        assertEquals("20 seconds Elbow plank", text(activity, R.id.title_txt));
        assertEquals("Day 1 of 30", text(activity, R.id.title));
        ImageView instruction = (ImageView) activity.findViewById(R.id.instruction_img);
        assertEquals(R.drawable.plank_instruction, shadowOf(instruction.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.footer_ad_view).getVisibility());

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != null;
            }
        }, 60);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Set<Integer> played = new TreeSet<>();
        for (ShadowMediaPlayer player : players) {
            played.add(player.getSourceResId());
        }
        assertEquals(new TreeSet<>(Arrays.asList(R.raw.second, R.raw.finish)), played);
        assertEquals("[Ready, 3, 2, 1, 3, 2, 1]", shadowOf(tts).getSpokenTextList().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.get_ready_txt).getVisibility());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SqlDatabase.getDayCount(app, 1, 1));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                SharedPreferencesStorage.getStringValue(app, SharedPreferencesStorage.LAST_WORKOUT_DAY));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IS_FINISH", false));
    }

    @Test
    public void playSkipsTheReadyCountPauseHoldsItAndBackSavesNothing() throws Exception {
        SharedPreferencesStorage.setStringValue(app, SharedPreferencesStorage.GENDER, "MALE");
        ActivityController<ChallengeActivity> controller = open(10, 2, 2);
        final ChallengeActivity activity = controller.get();
        assertEquals("160 seconds Full plank", text(activity, R.id.title_txt));

        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(160, count(activity));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(activity) < 160;
            }
        }, 5);

        activity.findViewById(R.id.pause_btn).performClick();
        int paused = count(activity);
        Thread.sleep(2500);
        assertEquals(paused, count(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn).getVisibility());

        activity.findViewById(R.id.play_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(activity) < paused;
            }
        }, 5);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals(0, SqlDatabase.getDayCount(app, 2, 2));
        controller.pause().stop().destroy();
    }

    @Test
    public void backInTheLastPauseOfDayThirtyShowsNoDialog() throws Exception {
        final ChallengeActivity activity = open(30, 1, 1).get();
        activity.findViewById(R.id.play_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(activity) == 0;
            }
        }, 150);
        activity.onBackPressed();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(0, SqlDatabase.getDayCount(app, 1, 1));
    }
}
