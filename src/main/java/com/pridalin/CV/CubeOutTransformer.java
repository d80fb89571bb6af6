/*
 * Turns each ViewPager page about its left or right edge as it scrolls, giving a cube-out effect,
 * and hides pages that are more than one page away.
 */
package com.pridalin.CV;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeOutTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View view, float position) {

        // Example: position -0.5 gives 45 degrees, while position 1.5 gives -135, so that page is
        // hidden.
        float rotation = (position < 0 ? 90f : -90f) * Math.abs(position);
        // Hide the page once it has turned past 90 degrees
        view.setAlpha(rotation > 90.0f || rotation < -90.0f ? 0 : 1);
        // Pages left of centre pivot on their right edge and pages to the right on their left
        // edge, so neighbours turn about the edge they share.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(position * 90f);

    }

}
