package com.zallalio.plankchallenge.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.zallalio.plankchallenge.R;

/**
 * Plays the challenge's short sounds, one at a time: "SECOND" is the tick, "FINISH" the end sound.
 * Where the platform gives no player, the calls stay silent.
 */
public class MyMediaPlayer {
    private static MediaPlayer mediaPlayer;

    public static synchronized void play(Context context, String type) {
        stop();
        mediaPlayer = MediaPlayer.create(context, type.equalsIgnoreCase("FINISH") ? R.raw.finish : R.raw.second);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public static synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns the position it stopped at, which resume takes back.
     */
    public static synchronized int pause() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        return mediaPlayer.getCurrentPosition();
    }

    public static synchronized void resume(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }
    }
}
