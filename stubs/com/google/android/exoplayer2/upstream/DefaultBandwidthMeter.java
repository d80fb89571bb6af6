/*
 * Stand-in for com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * A BandwidthMeter that is also a TransferListener, as in 2.7/2.8; it measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
