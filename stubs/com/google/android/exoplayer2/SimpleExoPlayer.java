/*
 * Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Plays nothing (a player needs decoders and a screen); it only keeps the playback state:
 * prepare makes it ready, release makes it idle, playWhenReady and the seek position are kept.
 * Each change of playWhenReady or state is posted to the main thread and told to the listeners
 * through onPlayerStateChanged, as ExoPlayer does.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        positionMs = 0;
        setState(playWhenReady, STATE_READY);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        setState(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setState(final boolean newPlayWhenReady, final int newState) {
        if (newPlayWhenReady == playWhenReady && newState == playbackState) {
            return;
        }
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(newPlayWhenReady, newState);
                }
            }
        });
    }
}
