/*
 * Stand-in for com.google.android.exoplayer2.Timeline (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Only the type named in Player.EventListener.onTimelineChanged; it has no members.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
