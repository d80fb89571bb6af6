/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelection (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Only the nested Factory type the app names; no tracks are selected.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
