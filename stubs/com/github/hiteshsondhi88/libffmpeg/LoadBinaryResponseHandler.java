/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler (FFmpegAndroid).
 * Told on the main thread whether the stand-in FFmpeg found the ffmpeg program; does nothing by default.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
