/*
 * Runs one timed plank session: a ten-second get-ready countdown, then a plank countdown whose
 * length depends on level, stored gender and the day of a thirty-day plan. onCreate reads the
 * intent extras and stored gender, fills in the ad, title, instruction image and target label,
 * then starts the READY countdown. Each tick of a java.util.Timer lowers countDownMaxValue, moves
 * the circular progress and plays sounds or speech. At zero, READY hands over to START through
 * startChallengeTimer, and START ends in a dialog that records completion and returns IS_FINISH to
 * the caller. The timer thread reads the isPause and isActivityPause flags to skip ticks while
 * paused.
 */
package com.zallalio.plankchallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zallalio.plankchallenge.R;
import com.zallalio.plankchallenge.storage.SharedPreferencesStorage;
import com.zallalio.plankchallenge.storage.SqlDatabase;
import com.zallalio.plankchallenge.util.MyMediaPlayer;
import com.zallalio.plankchallenge.util.TTSManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChallengeActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView instructionImg, playBtn, pauseBtn;
    private ChallengeActivity activity;
    /**
     * Replaced by a new Timer on every startTimer call; stopTimer cancels whichever one is
     * current.
     */
    private Timer timer;
    /**
     * Volatile because the timer thread compares it with the running task to tell whether a newer
     * countdown has replaced it.
     */
    private volatile TimerTask timerTask;
    private TTSManager ttsManager;
    /**
     * isPause is set by the pause button and isActivityPause by onPause; a tick does nothing while
     * either is true. isFinish becomes true only after a finish dialog's OK and decides whether a
     * result is returned.
     */
    private boolean isPause, isFinish, isActivityPause;
    /**
     * countDownMaxValue holds the seconds left and is changed on the timer thread; audioPosition
     * carries the value from MyMediaPlayer.pause back into MyMediaPlayer.resume; levelAdditionTime
     * is the extra seconds added to the day's base time.
     */
    private int countDownMaxValue,audioPosition=0, dayCount, levelAdditionTime, level, typeChallenge;
    private TextView titleView, readyView, typePlankTextView;
    private CircleProgressView circleProgressView;
    private String typeOfPlank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;
        isPause = false;
        isFinish = false;
        isActivityPause = false;
        typeOfPlank = "";
        ttsManager = new TTSManager(this);
        int gender = 0;
        // Ad targeting: an empty stored gender leaves gender at 0, and any non-empty value other
        // than MALE counts as female.
        if (SharedPreferencesStorage.getStringValue(activity, "GENDER").length() > 0) {
            if (SharedPreferencesStorage.getStringValue(activity, "GENDER").trim().equalsIgnoreCase("MALE")) {
                gender = AdRequest.GENDER_MALE;
            } else {
                gender = AdRequest.GENDER_FEMALE;
            }
        }
        final AdView adView = (AdView) findViewById(R.id.footer_ad_view);
        AdRequest adRequest = new AdRequest.Builder().setGender(gender).build();
        adView.loadAd(adRequest);
        // The footer ad is shown only once an ad has loaded; the other callbacks do nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });

        // A missing extra leaves the field at its default of 0, so a missing DAY_COUNT falls into
        // the days-1-to-3 bucket below.
        if (getIntent().hasExtra("DAY_COUNT")) {
            dayCount = getIntent().getIntExtra("DAY_COUNT", -1);
        }

        if (getIntent().hasExtra("TYPE_CHALLENGE")){
            typeChallenge = getIntent().getIntExtra("TYPE_CHALLENGE",-1);
        }

        if (getIntent().hasExtra("LEVEL")){
            level = getIntent().getIntExtra("LEVEL",-1);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Chinese builds the title as the number prefix, the day and the day word; other languages
        // read as day word, count and the of-thirty text.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
            TextView mTitle = (TextView) toolbar.findViewById(R.id.title);
            mTitle.setText(getString(R.string.number)+ dayCount + getString(R.string.day));
        }else {
            TextView mTitle = (TextView) toolbar.findViewById(R.id.title);
            mTitle.setText(getString(R.string.day) + " " + dayCount + " " + getString(R.string.of_thirty));
        }
        titleView = (TextView) findViewById(R.id.title_txt);
        readyView = (TextView) findViewById(R.id.get_ready_txt);
        typePlankTextView = (TextView) findViewById(R.id.plank_type_txt);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);
        pauseBtn = (ImageView) findViewById(R.id.pause_btn);
        pauseBtn.setOnClickListener(this);
        instructionImg = (ImageView) findViewById(R.id.instruction_img);


        // Picks the instruction drawable by plank type 1 to 4; any other type keeps the image from
        // the layout.
        if (SharedPreferencesStorage.getStringValue(activity, "GENDER").equalsIgnoreCase("MALE")) {
            if (typeChallenge==1){
                instructionImg.setImageResource(R.drawable.male_plank_instruction);
            }else  if (typeChallenge==2){
                instructionImg.setImageResource(R.drawable.male_full_plank_instruction);
            }else  if (typeChallenge==3){
                instructionImg.setImageResource(R.drawable.male_side_plank_instruction);
            }else  if (typeChallenge==4){
                instructionImg.setImageResource(R.drawable.male_right_side_plank_instruction);
            }
        } else {
            if (typeChallenge==1){
                instructionImg.setImageResource(R.drawable.plank_instruction);
            }else  if (typeChallenge==2){
                instructionImg.setImageResource(R.drawable.female_full_plank_instruction);
            }else  if (typeChallenge==3){
                instructionImg.setImageResource(R.drawable.female_side_plank_instruction);
            }else  if (typeChallenge==4){
                instructionImg.setImageResource(R.drawable.female_right_side_plank_instruction);
            }
        }

        // Levels 1 to 4 add 0, 100, 220 or 340 seconds, and male users get 10 more; an unknown
        // level adds nothing. Example: a male user at level 2 on day 5 gets 100 + 10 + 30 = 140
        // seconds.
        if (level == 1){
            levelAdditionTime = 0;
        }else  if (level == 2){
            levelAdditionTime = 100;
        }else  if (level == 3){
            levelAdditionTime = 220;
        }else  if (level == 4){
            levelAdditionTime = 340;
        }
        if (SharedPreferencesStorage.getStringValue(activity, "GENDER").equalsIgnoreCase("MALE")) {
            levelAdditionTime+=10;
        }
        // Types 3 and 4 share the side-plank label; the extra text view shows left or right to
        // tell them apart.
        if (typeChallenge==1) {
            typeOfPlank = " " + getString(R.string.elbow_plank);
            typePlankTextView.setVisibility(View.GONE);
        }else  if (typeChallenge==2){
            typeOfPlank = " " + getString(R.string.full_plank);
            typePlankTextView.setVisibility(View.GONE);
        }else  if (typeChallenge==3){
            typeOfPlank = " " + getString(R.string.side_plank);
            typePlankTextView.setText(getString(R.string.left));
            typePlankTextView.setVisibility(View.VISIBLE);
        }else  if (typeChallenge==4){
            typeOfPlank = " " + getString(R.string.side_plank);
            typePlankTextView.setText(getString(R.string.right));
            typePlankTextView.setVisibility(View.VISIBLE);
        }
        // The base time rises by 10 seconds per three-day block, from 20 for days 1 to 3 up to 100
        // for days 25 to 27, then jumps to 120 for days 28 to 30. This table must match the one in
        // startTimer, or the title will disagree with the real countdown.
        if (dayCount <=3) {
            titleView.setText(levelAdditionTime+20 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >3 && dayCount <=6) {
            titleView.setText(levelAdditionTime+30 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >6 && dayCount <=9) {
            titleView.setText(levelAdditionTime+40 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >9 && dayCount <=12) {
            titleView.setText(levelAdditionTime+50 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >12 && dayCount <=15) {
            titleView.setText(levelAdditionTime+60 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >15 && dayCount <=18) {
            titleView.setText(levelAdditionTime+70 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >18 && dayCount <=21) {
            titleView.setText(levelAdditionTime+80 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >21 && dayCount <=24) {
            titleView.setText(levelAdditionTime+90 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >24 && dayCount <=27) {
            titleView.setText(levelAdditionTime+100 + " " + getString(R.string.seconds) + typeOfPlank);
        } else if (dayCount >27 && dayCount <=30) {
            titleView.setText(levelAdditionTime+120 + " " + getString(R.string.seconds) + typeOfPlank);
        }

        // Seek mode is turned off so the user cannot drag the progress; the ring shows the
        // remaining value as its text.
        circleProgressView = (CircleProgressView) findViewById(R.id.count_down_timer);
        circleProgressView.setText("");
        circleProgressView.setSeekModeEnabled(false);
        circleProgressView.setTextMode(TextMode.VALUE);
        circleProgressView.setTextScale(0.5f);
        // The get-ready countdown starts as soon as the screen is built, without waiting for the
        // play button.
        startTimer("READY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isActivityPause && !isPause) {
            isActivityPause = false;
            MyMediaPlayer.resume(audioPosition);
        }
    }

    @Override
    protected void onPause() {
        // When the user has already paused, the position saved by the pause button is kept rather
        // than overwritten.
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!isPause) {
            isActivityPause = true;
            audioPosition = MyMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps later ticks from touching views or speech after the screen is
        // gone.
        super.onDestroy();
        stopTimer();
        if (ttsManager != null) {
            ttsManager.stop();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * READY always counts 10 seconds. START works out the plank length again from the same day
     * table as the title and swaps the buttons on the UI thread, because this method can be
     * reached from the timer thread through startChallengeTimer.
     */
    public void startTimer(final String actionType) {
        if (actionType.equalsIgnoreCase("READY")) {
            countDownMaxValue = 10;
        } else if (actionType.equalsIgnoreCase("START")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playBtn.setVisibility(View.GONE);
                    pauseBtn.setVisibility(View.VISIBLE);
                    readyView.setVisibility(View.GONE);
                }
            });
            if (dayCount <=3) {
                countDownMaxValue = levelAdditionTime+20;
            } else if (dayCount >3 && dayCount <=6) {
                countDownMaxValue = levelAdditionTime+30;
            } else if (dayCount >6 && dayCount <=9) {
                countDownMaxValue = levelAdditionTime+40;
            } else if (dayCount >9 && dayCount <=12) {
                countDownMaxValue = levelAdditionTime+50;
            } else if (dayCount >12 && dayCount <=15) {
                countDownMaxValue = levelAdditionTime+60;
            } else if (dayCount >15 && dayCount <=18) {
                countDownMaxValue = levelAdditionTime+70;
            } else if (dayCount >18 && dayCount <=21) {
                countDownMaxValue = levelAdditionTime+80;
            } else if (dayCount >21 && dayCount <=24) {
                countDownMaxValue = levelAdditionTime+90;
            } else if (dayCount >24 && dayCount <=27) {
                countDownMaxValue = levelAdditionTime+100;
            } else if (dayCount >27 && dayCount <=30) {
                countDownMaxValue = levelAdditionTime+120;
            }
        }
        circleProgressView.setMaxValue(countDownMaxValue);
        circleProgressView.setValue(countDownMaxValue);
        // The first tick comes one second after scheduling and then one each second; for READY the
        // ring shows 9, 8 and so on down to 0, about ten seconds later.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused, the Timer keeps firing but each tick returns without changing
                // anything, so the countdown holds its value.
                if (!isPause && !isActivityPause) {
                    try {
                        countDownMaxValue--;
                        circleProgressView.setValueAnimated(countDownMaxValue);
                        // The tick sound plays only above 3; at 3, 2 and 1 spoken numbers replace
                        // it.
                        if (countDownMaxValue > 3) {
                            MyMediaPlayer.play(activity, "SECOND");
                        }
                        // Only the plank countdown turns red, for its last nine seconds.
                        if (actionType.equalsIgnoreCase("START") && countDownMaxValue < 10) {
                            circleProgressView.setBarColor(Color.RED);
                            circleProgressView.setTextColor(Color.RED);
                        }
                        // At zero the code stops the tick sound, plays the finish sound and sleeps
                        // 1.5 seconds so the sound is heard before the next step. READY then
                        // starts the plank, while START cancels its own timer and shows a dialog
                        // on the UI thread: the plain finish dialog before day 30, the level
                        // dialog on day 30.
                        if (countDownMaxValue == 0) {
                            if (actionType.equalsIgnoreCase("READY")) {
                                Thread.sleep(50);
                                MyMediaPlayer.stop();
                                MyMediaPlayer.play(activity, "FINISH");
                                Thread.sleep(1500);
                                // Not if play already started the plank or the screen was left.
                                if (timerTask == this && !activity.isFinishing()) {
                                    startChallengeTimer();
                                }
                            } else {
                                Thread.sleep(50);
                                MyMediaPlayer.stop();
                                MyMediaPlayer.play(activity, "FINISH");
                                Thread.sleep(1500);
                                stopTimer();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dayCount < 30) {
                                            finishDialog();
                                        } else if (dayCount == 30) {
                                            finishLevelDialog();
                                        }
                                    }
                                });
                            }
                        } else if (countDownMaxValue == 1) {
                            // These sleeps run on the Timer's single thread, and schedule with a
                            // period uses fixed delay, so each sleep also pushes back the
                            // following ticks by the same amount.
                            Thread.sleep(500);
                            ttsManager.sayText("1");
                        } else if (countDownMaxValue == 2) {
                            Thread.sleep(500);
                            ttsManager.sayText("2");
                        } else if (countDownMaxValue == 3) {
                            MyMediaPlayer.stop();
                            Thread.sleep(500);
                            ttsManager.sayText("3");
                        } else if (countDownMaxValue == 4) {
                            // At 4 during READY, the tick sound just started above is stopped and
                            // the spoken ready cue plays instead; during START, 4 only plays the
                            // tick sound.
                            if (actionType.equalsIgnoreCase("READY")) {
                                MyMediaPlayer.stop();
                                Thread.sleep(500);
                                ttsManager.sayText(getString(R.string.ready));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Cancelling stops future ticks only; a tick already running finishes its body, which is why
     * the READY path checks its task identity before going on.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        MyMediaPlayer.stop();
    }

    /**
     * Called from the READY task on the timer thread; cancelling a Timer from inside its own task
     * is allowed. The new START task replaces timerTask.
     */
    public void startChallengeTimer() {
        stopTimer();
        startTimer("START");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                killActivity();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        killActivity();
    }

    /**
     * A result is set only after a finish dialog's OK; otherwise the activity finishes without
     * setting one.
     */
    private void killActivity() {
        if (isFinish) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("IS_FINISH", true);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Play after a manual pause clears isPause and resumes audio. Play without a pause can only
     * happen during READY, because START hides the play button. It skips the rest of get-ready and
     * starts the plank at once, and the new timerTask makes any READY task still in its final
     * sleep skip its own hand-over.
     */
    @Override
    public void onClick(View v) {
        if (v == playBtn) {
            playBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            if (isPause) {
                isPause = false;
                MyMediaPlayer.resume(audioPosition);
            } else {
                stopTimer();
                startTimer("START");
            }
        } else if (v == pauseBtn) {
            // The saved audio position is handed to resume when play is pressed again.
            isPause = true;
            audioPosition = MyMediaPlayer.pause();
            playBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
        }
    }

    private void finishDialog() {
        // The dialog cannot be cancelled, so OK is the only way out. OK saves the completed type
        // and level to the database, marks the session finished, stores today's date under
        // LAST_WORKOUT_DAY and closes the screen with the IS_FINISH result.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        dialogBuilder.setCancelable(false);
        final View view = activity.getLayoutInflater().inflate(R.layout.finish_challenge_dialog, null);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SqlDatabase.saveChallengeCompleted(activity, typeChallenge, level);
                dialog.dismiss();
                isFinish = true;
                // save today date at sharedpreferences
                Calendar calendar = Calendar.getInstance();
                // Dates are stored as four-digit year, month and day joined by dashes, with
                // zero-padded month and day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String lastWorkoutDate = dateFormat.format(calendar.getTime());
                SharedPreferencesStorage.setStringValue(activity, "LAST_WORKOUT_DAY", lastWorkoutDate);
                killActivity();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        // The dialog is not shown if the screen is already closing, for example after back was
        // pressed during the final sleep.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    private void finishLevelDialog() {
        // Uses the same layout and OK actions as finishDialog, but replaces the completion text
        // with a message naming the finished level, because day 30 ends the plan.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,  R.style.MyDialogTheme);
        dialogBuilder.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.finish_challenge_dialog, null);
        dialogBuilder.setView(view);
        TextView completedTxtView = (TextView) view.findViewById(R.id.completed_txt);
        completedTxtView.setText(getString(R.string.you_had_complete_challenge_of) + " "+getString(R.string.level)+" "+ level);
        dialogBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SqlDatabase.saveChallengeCompleted(activity, typeChallenge, level);
                dialog.dismiss();
                isFinish = true;
                // save today date at sharedpreferences
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String lastWorkoutDate = dateFormat.format(calendar.getTime());
                SharedPreferencesStorage.setStringValue(activity, "LAST_WORKOUT_DAY", lastWorkoutDate);
                killActivity();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }
}
