/*
 * Static fields carry the effect between the two activities. sScreen passes from startActivity to
 * prepareAnimation, the two half views pass from prepareAnimation to animate, and sAnimation is
 * what cancel stops. So the calls must come in that order, and only one split can be tracked at a
 * time. Each step quietly does nothing when the step before left nothing for it.
 */
package com.pridalin.CV;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Opens an activity as if the current screen splits in two: startActivity keeps a picture of the
 * calling screen; the started activity calls prepareAnimation (before setContentView) to lay the
 * top and bottom halves of that picture over itself, then animate to slide them apart, and cancel
 * (in onStop) to end a running animation.
 */
public class ActivitySplitAnimationUtil {
    private static Bitmap sScreen;
    private static ImageView sTopImage;
    private static ImageView sBottomImage;
    /**
     * Set by animate and cleared when its run ends, unless a newer run has replaced the halves.
     */
    private static AnimatorSet sAnimation;

    public static void startActivity(Activity currentActivity, Intent intent) {
        View root = currentActivity.getWindow().getDecorView();
        // Cleared first so an older picture is never reused. A window not yet laid out has zero
        // size, gives no picture, and the next screen then opens without the effect.
        sScreen = null;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            sScreen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(sScreen));
        }
        currentActivity.startActivity(intent);
        // Passing 0, 0 turns off the normal window transition, so only the sliding halves are
        // seen.
        currentActivity.overridePendingTransition(0, 0);
    }

    public static void prepareAnimation(Activity destActivity) {
        if (sScreen == null) {
            return;
        }
        int width = sScreen.getWidth();
        // The split uses integer division. For example, a height of 1921 gives a top half of 960
        // rows and a bottom half of 961.
        int split = sScreen.getHeight() / 2;
        ViewGroup decor = (ViewGroup) destActivity.getWindow().getDecorView();
        sTopImage = addHalf(decor, Bitmap.createBitmap(sScreen, 0, 0, width, split), 0);
        sBottomImage = addHalf(decor, Bitmap.createBitmap(sScreen, 0, split, width, sScreen.getHeight() - split), split);
        // Releasing the picture makes a second prepareAnimation call do nothing.
        sScreen = null;
    }

    private static ImageView addHalf(ViewGroup decor, Bitmap half, int top) {
        ImageView image = new ImageView(decor.getContext());
        image.setImageBitmap(half);
        // Each half keeps its bitmap's size and is pinned top-left; the top margin places the
        // bottom half exactly at the split row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(half.getWidth(), half.getHeight(), Gravity.TOP | Gravity.START);
        params.topMargin = top;
        decor.addView(image, params);
        return image;
    }

    public static void animate(Activity destActivity, int duration) {
        if (sTopImage == null || sBottomImage == null) {
            return;
        }
        final ImageView top = sTopImage;
        final ImageView bottom = sBottomImage;
        sAnimation = new AnimatorSet();
        sAnimation.setDuration(duration);
        // Each half moves by its own height, the top one upward and the bottom one downward, until
        // it is clear of its part of the screen.
        sAnimation.playTogether(
                ObjectAnimator.ofFloat(top, "translationY", 0, -top.getDrawable().getIntrinsicHeight()),
                ObjectAnimator.ofFloat(bottom, "translationY", 0, bottom.getDrawable().getIntrinsicHeight()));
        sAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeHalf(top);
                removeHalf(bottom);
                // The static fields are cleared only if they still point at these halves, so a
                // newer run started meanwhile keeps its own state.
                if (sTopImage == top) {
                    sTopImage = null;
                    sBottomImage = null;
                    sAnimation = null;
                }
            }
        });
        sAnimation.start();
    }

    private static void removeHalf(ImageView image) {
        ViewGroup parent = (ViewGroup) image.getParent();
        if (parent != null) {
            parent.removeView(image);
        }
    }

    public static void cancel() {
        if (sAnimation != null) {
            // Cancelling an AnimatorSet also calls onAnimationEnd, so the halves are removed just
            // as after a full run.
            sAnimation.cancel();
        }
    }
}
