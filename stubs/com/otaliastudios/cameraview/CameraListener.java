/*
 * Stand-in for com.otaliastudios.cameraview.CameraListener (CameraView 1.x, not served).
 * The callbacks the stand-in CameraView makes, on the main thread; each does nothing by default.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
