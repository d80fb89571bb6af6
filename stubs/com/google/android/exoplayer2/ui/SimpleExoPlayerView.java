/*
 * Stand-in for com.google.android.exoplayer2.ui.SimpleExoPlayerView (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * A black FrameLayout, usable in XML, that keeps the player given to setPlayer; it shows no video
 * and no controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class SimpleExoPlayerView extends FrameLayout {

    private Player player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
