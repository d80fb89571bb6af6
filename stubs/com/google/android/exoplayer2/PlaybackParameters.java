/*
 * Stand-in for com.google.android.exoplayer2.PlaybackParameters (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Only the type named in Player.EventListener.onPlaybackParametersChanged; it has no members.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
