package com.zallalio.plankchallenge.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class MainActivityTest {

    /** Starts the app from its launcher, as the device does, and follows it to the screen it opens. */
    public static MainActivity startApp() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void clickMenu(MainActivity main, int titleId) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.getTitle().toString().equals(main.getString(titleId))) {
                main.onOptionsItemSelected(item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + main.getString(titleId));
    }

    private static View card(MainActivity main, int position) {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recycler_view);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int pictureOf(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.category_img)).getDrawable()).getCreatedFromResId();
    }

    private static int titleColourOf(View card) {
        return ((TextView) card.findViewById(R.id.category_title)).getCurrentTextColor();
    }

    @Test
    public void launcherReachesTheThreeChallengeCards() throws Exception {
        MainActivity main = startApp();

        int[] titles = {R.string.thirty_days_elbow_plank_challenge, R.string.thirty_days_full_plank_challenge, R.string.thirty_days_side_plank_challenge};
        int[] descriptions = {R.string.elbow_plank_description, R.string.full_plank_description, R.string.side_plank_description};
        String[] colours = {"#6fbdfd", "#fe756a", "#a4d860"};
        int[] pictures = {R.drawable.female_plank, R.drawable.female_full_plank, R.drawable.female_side_plank};
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View card = card(main, i);
            assertEquals(main.getString(titles[i]), ((TextView) card.findViewById(R.id.category_title)).getText().toString());
            assertEquals(main.getString(descriptions[i]), ((TextView) card.findViewById(R.id.description)).getText().toString());
            assertEquals(Color.parseColor(colours[i]), ((ColorDrawable) card.findViewById(R.id.description_layout).getBackground()).getColor());
            assertEquals(pictures[i], pictureOf(card));
        }

        // The picture of the screen reached, for whoever started the app this way.
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + file.getAbsolutePath());
    }

    @Test
    public void genderChoiceIsStoredAndRedrawsTheCards() {
        MainActivity main = startApp();
        assertEquals(Color.parseColor("#303f9f"), titleColourOf(card(main, 0)));

        clickMenu(main, R.string.male);
        assertEquals("MALE", SharedPreferencesStorage.getStringValue(main, SharedPreferencesStorage.GENDER));
        assertEquals(Color.WHITE, titleColourOf(card(main, 0)));
        assertEquals(R.drawable.male_plank, pictureOf(card(main, 0)));
        assertEquals(R.drawable.male_side_plank, pictureOf(card(main, 2)));

        clickMenu(main, R.string.female);
        assertEquals("FEMALE", SharedPreferencesStorage.getStringValue(main, SharedPreferencesStorage.GENDER));
        assertEquals(R.drawable.female_full_plank, pictureOf(card(main, 1)));
    }

    @Test
    public void cardsOpenTheirChallengeAndTheSideCardAsksForTheSide() {
        MainActivity main = startApp();
        card(main, 0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("TYPE_CHALLENGE", 0));
        card(main, 1).performClick();
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("TYPE_CHALLENGE", 0));

        card(main, 2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.right_side_plank)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("TYPE_CHALLENGE", 0));

        card(main, 2).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("TYPE_CHALLENGE", 0));

        card(main, 2).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
