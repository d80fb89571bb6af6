/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
 * (FFmpegAndroid). Declared by FFmpeg.loadBinary; the stand-in reports a missing ffmpeg through
 * the handler's onFailure instead, so it never throws this.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
