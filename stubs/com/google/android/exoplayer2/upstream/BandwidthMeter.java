/*
 * Stand-in for com.google.android.exoplayer2.upstream.BandwidthMeter (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * A type only; nothing is measured.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
