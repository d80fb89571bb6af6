/*
 * The settings CameraActivity's controls sheet offers, one ControlView each. WIDTH and HEIGHT set
 * the camera view's layout size: MATCH_PARENT and WRAP_CONTENT (negative values) or a fixed size
 * in pixels.
 */
package com.pridalin.cam;

public enum Control {

    WIDTH("Width"),
    HEIGHT("Height");

    private final String title;

    Control(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
