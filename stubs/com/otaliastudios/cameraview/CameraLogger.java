/*
 * Stand-in for com.otaliastudios.cameraview.CameraLogger (CameraView 1.x, not served).
 * Keeps the log level; the stand-in CameraView logs its events to logcat (tag CameraView)
 * when the level is LEVEL_VERBOSE.
 */
package com.otaliastudios.cameraview;

import android.util.Log;

public class CameraLogger {

    public static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_ERROR = 3;

    private static int level = LEVEL_ERROR;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    static void log(String message) {
        if (level <= LEVEL_VERBOSE) {
            Log.v("CameraView", message);
        }
    }
}
