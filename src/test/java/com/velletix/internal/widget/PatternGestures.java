/*
 * Sends one DOWN at the first cell's centre, a MOVE at each later cell's centre and an UP at the
 * last cell, all a millisecond apart within one gesture.
 */
package com.velletix.internal.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velletix.internal.Point2;

/** Draws a pattern on a laid-out view with touch events, through the cells' centres. */
public class PatternGestures {
    public static void draw(View view, Point2... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            // The extra final step repeats the last cell for the UP.
            Point2 cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Same centres as onSizeChanged, in floats: (2 * column + 1) / 6 of the width.
            float x = view.getWidth() * (2 * cell.x + 1) / 6f;
            float y = view.getHeight() * (2 * cell.y + 1) / 6f;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
