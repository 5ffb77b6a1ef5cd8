package com.zallalio.plankchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SqlDatabase;
import com.zallalio.plankchallenge.view.CustomButtonView;

/**
 * Shows levels 1 to 4 of one challenge with each level's next day, and starts that day.
 */
public class LevelActivity extends AppCompatActivity implements CustomButtonView.OnClickListener {
    private static final int CHALLENGE_REQUEST_CODE = 1;
    private LevelActivity activity;
    private LinearLayout levelList;
    private int typeChallenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        activity = this;
        typeChallenge = getIntent().getIntExtra("TYPE_CHALLENGE", 1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        // 1: elbow plank, 2: full plank, 3: side plank left, 4: side plank right
        if (typeChallenge == 1) {
            title.setText(getString(R.string.elbow_plank));
        } else if (typeChallenge == 2) {
            title.setText(getString(R.string.full_plank));
        } else {
            title.setText(getString(R.string.side_plank) + getString(typeChallenge == 3 ? R.string.left : R.string.right));
        }

        levelList = (LinearLayout) findViewById(R.id.level_list);
        showLevels();
    }

    private void showLevels() {
        levelList.removeAllViews();
        for (int level = 1; level <= 4; level++) {
            // A level whose 30 days are done shows day 30 until it is started again.
            int nextDay = Math.min(SqlDatabase.getDayCount(activity, typeChallenge, level) + 1, 30);
            CustomButtonView levelBtn = new CustomButtonView(activity, null);
            levelBtn.setText(getString(R.string.level) + " " + level + ": " + getString(R.string.day) + " " + nextDay + " " + getString(R.string.of_thirty));
            levelBtn.setTag(level);
            levelBtn.setOnClickListener(this);
            levelList.addView(levelBtn);
        }
    }

    @Override
    public void onClick(View v) {
        openLevel((int) v.getTag());
    }

    private void openLevel(final int level) {
        int dayCount = SqlDatabase.getDayCount(activity, typeChallenge, level);
        if (dayCount >= 30) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
            builder.setMessage(getString(R.string.start_again));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SqlDatabase.deleteChallengeCompletedByType(activity, typeChallenge, level);
                    showLevels();
                    openLevel(level);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        } else {
            Intent intent = new Intent(activity, ChallengeActivity.class);
            intent.putExtra("DAY_COUNT", dayCount + 1);
            intent.putExtra("TYPE_CHALLENGE", typeChallenge);
            intent.putExtra("LEVEL", level);
            startActivityForResult(intent, CHALLENGE_REQUEST_CODE);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("IS_FINISH", false)) {
            showLevels();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return false;
    }
}
