/*
 * Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * A type only, with the nested Factory type the app names; nothing is read.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
