/*
 * Stand-in for com.otaliastudios.cameraview.CameraOptions (CameraView 1.x, not served).
 * Handed to CameraListener.onCameraOpened; it describes no real camera and has no members.
 */
package com.otaliastudios.cameraview;

public class CameraOptions {

    CameraOptions() {
    }
}
