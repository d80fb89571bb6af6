/*
 * Stand-in for com.otaliastudios.cameraview.Size (CameraView 1.x, not served).
 * A width and height in pixels, as answered by CameraView.getPictureSize.
 */
package com.otaliastudios.cameraview;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
