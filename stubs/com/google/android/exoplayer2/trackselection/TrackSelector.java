/*
 * Stand-in for com.google.android.exoplayer2.trackselection.TrackSelector (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * The type ExoPlayerFactory.newSimpleInstance takes; it has no members.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
