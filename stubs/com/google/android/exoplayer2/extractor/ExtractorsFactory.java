/*
 * Stand-in for com.google.android.exoplayer2.extractor.ExtractorsFactory (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * A type handed to ExtractorMediaSource; nothing is extracted, so it has no members.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
