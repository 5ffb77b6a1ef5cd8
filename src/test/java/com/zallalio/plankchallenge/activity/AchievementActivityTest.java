package com.zallalio.plankchallenge.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SqlDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the achievements as the user does, from the main screen's menu. */
    private AchievementActivity openFromMenu() {
        MainActivity main = MainActivityTest.startApp();
        MainActivityTest.clickMenu(main, R.string.achievements);
        Intent started = shadowOf(main).getNextStartedActivity();
        AchievementActivity activity = Robolectric.buildActivity(AchievementActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> rows(AchievementActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.plank_type)).getText() + " / " + ((TextView) row.findViewById(R.id.level)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void listsEachDoneLevelWithItsDaysAndRefreshes() {
        AchievementActivity activity = openFromMenu();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_share_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.footer_ad_view).getVisibility());
        activity.finish();

        for (int day = 1; day <= 3; day++) {
            SqlDatabase.saveChallengeCompleted(app, 1, 2);
        }
        SqlDatabase.saveChallengeCompleted(app, 3, 1);
        activity = openFromMenu();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_share_txt).getVisibility());
        assertEquals(Arrays.asList("Type: Elbow plank / Level 2: Day 3", "Type: Side plank Left / Level 1: Day 1"), rows(activity));

        // A pull to refresh, then Retry, read the database again.
        SqlDatabase.saveChallengeCompleted(app, 2, 4);
        SwipeRefreshLayout swiper = (SwipeRefreshLayout) activity.findViewById(R.id.swiper);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swiper, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(activity).size());
        SqlDatabase.saveChallengeCompleted(app, 4, 4);
        activity.findViewById(R.id.retry_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void tappingACardSharesItsPicture() {
        SqlDatabase.saveChallengeCompleted(app, 2, 1);
        AchievementActivity activity = openFromMenu();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        File image = new File(activity.getCacheDir(), "images/image.jpg");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zallalio.plankchallenge.fileprovider/images/image.jpg", stream.toString());
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void cardBackgroundsAreDrawnFromAllSixPictures() {
        AchievementActivity activity = Robolectric.setupActivity(AchievementActivity.class);
        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            drawn.add(activity.getBgImage());
        }
        assertEquals(6, drawn.size());
        for (String name : drawn) {
            assertTrue(name, activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()) != 0);
        }
    }
}
