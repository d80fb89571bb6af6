/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelectionArray (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Only the type named in Player.EventListener.onTracksChanged; it has no members.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
