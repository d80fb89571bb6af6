/*
 * Stand-in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * What SimpleExoPlayer.prepare takes; nothing is loaded, so it has no members.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
