/*
 * Stand-in for com.otaliastudios.cameraview.Flash (CameraView 1.x, not served).
 * The flash modes the app uses; the stand-in CameraView only stores the value.
 */
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, ON
}
