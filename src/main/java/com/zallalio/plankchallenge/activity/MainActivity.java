package com.zallalio.plankchallenge.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.fragment.CategoryFragment;
import com.zallalio.plankchallenge.receiver.RebootReceiver;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;

/**
 * Hosts the challenge cards. The menu opens the achievements, sets the gender and switches the
 * daily reminder. A NOTIFICATION push opens this screen with the message to show.
 */
public class MainActivity extends AppCompatActivity {
    private static final int MENU_ACHIEVEMENTS = 1;
    private static final int MENU_MALE = 2;
    private static final int MENU_FEMALE = 3;
    private static final int MENU_DAILY_REMINDER = 4;
    private CategoryFragment categoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.app_name));
        categoryFragment = (CategoryFragment) getSupportFragmentManager().findFragmentById(R.id.category_fragment);

        // RebootReceiver sets both reminders' alarms whatever the intent's action.
        new RebootReceiver().onReceive(this, getIntent());

        if ("NOTIFICATION".equalsIgnoreCase(getIntent().getStringExtra("TYPE"))) {
            showPushMessage();
        }
    }

    private void showPushMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getIntent().getStringExtra("TITLE"));
        builder.setMessage(getIntent().getStringExtra("MESSAGE"));
        builder.setPositiveButton(getString(R.string.ok), null);
        String imageUrl = getIntent().getStringExtra("IMAGE_URL");
        if (imageUrl != null && imageUrl.length() > 0) {
            ImageView imageView = new ImageView(this);
            Glide.with(this).load(imageUrl).into(imageView);
            builder.setView(imageView);
        }
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ACHIEVEMENTS, 0, R.string.achievements);
        menu.add(0, MENU_MALE, 0, R.string.male);
        menu.add(0, MENU_FEMALE, 0, R.string.female);
        menu.add(0, MENU_DAILY_REMINDER, 0, R.string.daily_reminder).setCheckable(true)
                .setChecked(SharedPreferencesStorage.getBooleanValue(this, SharedPreferencesStorage.EVERYDAY_REMINDER));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ACHIEVEMENTS:
                startActivity(new Intent(this, AchievementActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;

            case MENU_MALE:
            case MENU_FEMALE:
                SharedPreferencesStorage.setStringValue(this, SharedPreferencesStorage.GENDER,
                        item.getItemId() == MENU_MALE ? "MALE" : "FEMALE");
                categoryFragment.onGenderChange();
                return true;

            case MENU_DAILY_REMINDER:
                boolean everydayReminder = !SharedPreferencesStorage.getBooleanValue(this, SharedPreferencesStorage.EVERYDAY_REMINDER);
                SharedPreferencesStorage.setBooleanValue(this, SharedPreferencesStorage.EVERYDAY_REMINDER, everydayReminder);
                item.setChecked(everydayReminder);
                new RebootReceiver().onReceive(this, getIntent());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
