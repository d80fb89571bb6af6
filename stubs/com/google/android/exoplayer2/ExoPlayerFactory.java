/*
 * Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Makes a stand-in SimpleExoPlayer; the track selector is not used.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
