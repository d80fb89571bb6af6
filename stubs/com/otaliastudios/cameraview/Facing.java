/*
 * Stand-in for com.otaliastudios.cameraview.Facing (CameraView 1.x, not served).
 * Which camera is in use; CameraView.toggleFacing flips it.
 */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
