/*
 * Test helpers that read and tap rows of a RecyclerView with no real screen. text flattens a row's
 * TextViews into one string. tap scrolls the row into view, lays the list out at a fixed size and
 * sends it a down and an up touch. It then runs pending main-looper work so that click handlers
 * have finished before the caller checks anything.
 */
package com.pridalin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A finger on a list: the text a row shows, and a tap on it. */
public class Rows {

    /**
     * Works depth first, taking each TextView's text plus one space, joined in child order. A view
     * that is neither a TextView nor a ViewGroup adds nothing. For a row holding "A" and "B", the
     * result is "A B ".
     */
    public static String text(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                all.append(text(((ViewGroup) row).getChildAt(i)));
            }
        }
        return all.toString();
    }

    public static String text(RecyclerView list, int position) {
        // The list is laid out first because findViewByPosition returns null for a row that has
        // not been laid out.
        layout(list);
        return text(list.getLayoutManager().findViewByPosition(position));
    }

    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims one pixel inside the left edge, at half the row height. For a row 40 high with its
        // top at 80, y is 100.
        float x = row.getLeft() + 1, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later, so the pair reads as a
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs queued main-looper work first so adapter updates are applied. It then forces an exact
     * 480 by 800 pixel measure and layout, because the list has no real window to lay it out.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
