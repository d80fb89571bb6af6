/*
 * Stand-in for com.google.android.exoplayer2.trackselection.DefaultTrackSelector (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Built from a TrackSelection.Factory and handed to ExoPlayerFactory; it selects nothing.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
