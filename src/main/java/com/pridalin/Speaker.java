package com.pridalin;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Wraps the platform text-to-speech engine. Nothing is spoken until the engine has finished
 * initializing and the caller has enabled speech with allow(true).
 */
public class Speaker implements TextToSpeech.OnInitListener {
    private boolean ready = false;
    private boolean allowed = false;
    private TextToSpeech tts;

    public Speaker(Context context) {
        // The engine initializes asynchronously and reports back through onInit, so ready stays
        // false until that callback runs.
        tts = new TextToSpeech(context, this);
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void allow(boolean allowed) {
        this.allowed = allowed;
    }

    // Implements TextToSpeech.OnInitListener.
    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {
            // Set preferred language to US english.
            tts.setLanguage(Locale.US);
            // speak() is silently dropped until this is set; a failed init leaves every later call
            // a no-op.
            ready = true;
        } else {
            // Initialization failed.
            ready = false;
        }
    }

    public void speak(String text) {

        // Speak only if the TTS is ready and speaking is allowed
        if (ready && allowed) {
            // Speak the text.
            HashMap<String, String> map = new HashMap<String, String>();
            // Routes speech to the notification stream, so its volume follows the notification
            // volume rather than the media volume.
            map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
            // QUEUE_ADD appends to the queue instead of interrupting, so back-to-back calls play
            // in order.
            tts.speak(text, TextToSpeech.QUEUE_ADD, map);
        }
    }

    public void pause(int duration) {
        // Queues silence of the given length in milliseconds after any pending speech. Unlike
        // speak(), this is not gated by ready or allowed.
        tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
    }

    // Free up resources
    public void destroy() {
        // After shutdown the engine cannot be reused, so this instance must not speak again.
        tts.shutdown();
    }
}
