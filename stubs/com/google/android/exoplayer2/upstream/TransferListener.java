/*
 * Stand-in for com.google.android.exoplayer2.upstream.TransferListener (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * A type only (the app casts its bandwidth meter to it); no transfers happen.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
