/*
 * Stand-in for com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Only the type named in Player.EventListener.onPlayerError; the stand-in player raises no errors.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException() {
    }
}
