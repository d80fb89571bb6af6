/*
 * Shows a drawable fitted and centred inside the padded content box, with a pinch zoom and
 * one-finger pan layered on top. mFitMatrix maps the drawable's intrinsic bounds into the content
 * box, and mZoomMatrix collects the user's scaling and dragging. applyMatrix multiplies the two
 * into mDrawMatrix and hands it to the ImageView. A new drawable or a size change throws the zoom
 * away through resetZoom. After each scale or drag step, keepInside corrects mZoomMatrix before
 * the result is applied.
 */
package com.pridalin.Editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view and lets the user zoom it with two
 * fingers (1x to MAX_ZOOM) and drag it while zoomed. The picture never leaves the view's edges.
 */
public class TouchImageView extends ImageView {
    /**
     * onScale clamps the running product of scale factors to the range 1 to MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 5f;

    /**
     * Recomputed only in resetZoom and fixed during gestures; it stays identity while the drawable
     * has no intrinsic size or the view has no content area.
     */
    private final Matrix mFitMatrix = new Matrix();
    /**
     * Applied after mFitMatrix, so its scale focus and translations are in content-box pixels,
     * with the origin at the top-left inside the padding.
     */
    private final Matrix mZoomMatrix = new Matrix();
    /**
     * Scratch product of fit then zoom; keepInside also reuses it to measure where the picture
     * currently lands.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Mirrors the total scale held in mZoomMatrix; dragging is allowed only while it is above 1.
     */
    private float mZoom = 1f;
    /**
     * Pointer position from the previous event, used to turn ACTION_MOVE into a drag delta.
     */
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before resetZoom runs, because resetZoom treats a null detector as
        // "construction not finished" and returns early.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // setImageMatrix only takes effect with the MATRIX scale type; any other type makes
        // ImageView compute its own matrix.
        setScaleType(ScaleType.MATRIX);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content box changed, so the fit is recomputed and any zoom is dropped.
        resetZoom();
    }

    /**
     * Zero or negative before the first layout or when padding exceeds the size; resetZoom then
     * skips the fit.
     */
    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Fits the picture to the view, centred, with no zoom. */
    private void resetZoom() {
        // setImageDrawable runs inside ImageView's constructor, before the fields exist.
        if (mScaleDetector == null) {
            return;
        }
        mZoom = 1f;
        mZoomMatrix.reset();
        mFitMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && contentWidth() > 0 && contentHeight() > 0) {
            // For example, a 1000x500 picture in a 400x400 box scales by 0.4 to 400x200, and
            // CENTER shifts it down 100 px.
            mFitMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, contentWidth(), contentHeight()),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Fit is applied first and zoom second (postConcat), which is why zoom focus points and
        // pan deltas are measured in content-box pixels.
        mDrawMatrix.set(mFitMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /** Moves the zoomed picture back so it covers the view, or centres it where it is smaller. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mDrawMatrix.set(mFitMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // rect becomes the picture's current bounds in content-box coordinates; the correction
        // below is made against these bounds.
        mDrawMatrix.mapRect(rect);
        // Only mZoomMatrix is changed here; each caller runs applyMatrix afterwards to show the
        // result.
        mZoomMatrix.postTranslate(
                shift(rect.left, rect.right, contentWidth()),
                shift(rect.top, rect.bottom, contentHeight()));
    }

    /**
     * One-axis correction. 300 px drawn from 20 in a 400 px box gives 50 - 20 = 30, so it centres
     * at 50. 800 px drawn from -500 gives 100, so its end meets 400. Drawn from 10 gives -10.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, so isInProgress below reflects the current
        // gesture.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Drag continues from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stays);
                mLastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                // The pan is skipped during a pinch, with two or more fingers, and at zoom 1,
                // where the fitted picture has nothing to reveal.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mZoom > 1f) {
                    mZoomMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInside();
                    applyMatrix();
                }
                // Updated even when no pan happens, so a drag that follows a pinch starts from the
                // current finger position.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_POINTER_UP coming for the whole
        // gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // mZoom 4 with a factor of 1.5 would give 6, which is clamped to 5, so only 5 / 4 =
            // 1.25 is applied; the matrix scale therefore always equals mZoom.
            float zoom = Math.max(1f, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
            float factor = zoom / mZoom;
            mZoom = zoom;
            // The focus is moved into content-box coordinates by subtracting padding, so the point
            // under the fingers stays in place.
            mZoomMatrix.postScale(factor, factor,
                    detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
            keepInside();
            applyMatrix();
            return true;
        }
    }
}
