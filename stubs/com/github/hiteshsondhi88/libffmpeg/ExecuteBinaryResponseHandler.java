/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler (FFmpegAndroid).
 * Told on the main thread how an ffmpeg run goes: onStart, onProgress per output line,
 * onSuccess or onFailure with the whole output, then onFinish. Does nothing by default.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
