package com.zallalio.plankchallenge.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks the countdown's words with the device's text-to-speech engine.
 */
public class TTSManager {
    private TextToSpeech textToSpeech;

    public TTSManager(Context context) {
        textToSpeech = new TextToSpeech(context, null);
    }

    /**
     * Speaks at once, cutting off what is still being said.
     */
    public void sayText(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void stop() {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }
}
