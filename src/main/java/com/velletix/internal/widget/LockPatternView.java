/*
 * Turns touches into an ordered list of 3x3 cells and draws them. onSizeChanged builds the nine
 * cell drawables at the centres of the view's thirds. Each touch point is mapped to a column and
 * row, and each new cell is added once, and lightCell marks cells and turns their arrows. The
 * pattern list is the shared state: touches grow it, clearPattern empties it and resets the
 * drawables, and the listener hears start, detected and cleared. In practice mode a finished
 * pattern stays drawn until the next touch or clearPattern.
 */
package com.velletix.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velletix.internal.Point2;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. Each cell is drawn by a PatternArrowDrawable; the cells of the pattern are
 * lit and each but the last points its arrow at the next one.
 */
public class LockPatternView extends View {

    /**
     * Order of calls: onPatternStart on each touch down, after onPatternCleared when a kept
     * pattern is dropped first; onPatternDetected on a lift that ends a non-empty pattern;
     * onPatternCleared on every clearPattern.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Point2> pattern);
    }

    /**
     * Indexed row * 3 + column, the same order cellOf uses; entries stay null until the first
     * onSizeChanged, which is why the loops check for null.
     */
    final PatternArrowDrawable[] cells = new PatternArrowDrawable[9];
    private final List<Point2> pattern = new ArrayList<Point2>();
    private OnPatternListener listener;
    /**
     * True from the lift that ends a non-empty pattern until clearPattern; without practice mode
     * that clear follows at once, so it reads false again.
     */
    private boolean patternComplete;
    private boolean practiceMode;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean isPatternComplete() {
        return patternComplete;
    }

    public void clearPattern() {
        pattern.clear();
        patternComplete = false;
        for (PatternArrowDrawable cell : cells) {
            if (cell != null) {
                cell.setState(0);
            }
        }
        if (listener != null) {
            listener.onPatternCleared();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = Math.min(w, h) / 3.0f;
        for (int i = 0; i < 9; i++) {
            // Each centre sits in the middle of its third. For a 300 x 450 view, cell 5 (column 2,
            // row 1) gets x = 300 * 5 / 6 = 250 and y = 450 * 3 / 6 = 225, in integer division.
            Point2 center = new Point2(w * (2 * (i % 3) + 1) / 6, h * (2 * (i / 3) + 1) / 6);
            cells[i] = new PatternArrowDrawable(radius, center);
        }
        // New drawables start unlit, so the cells already in the pattern are lit again and their
        // arrows aimed again.
        for (int i = 0; i < pattern.size(); i++) {
            lightCell(i);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PatternArrowDrawable cell : cells) {
            if (cell != null) {
                cell.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch on a kept pattern first clears it, so the listener hears cleared before
            // start.
            if (!pattern.isEmpty()) {
                clearPattern();
            }
            if (listener != null) {
                listener.onPatternStart();
            }
            addCellAt(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_MOVE:
            // Batched samples are fed first and in order, so a quick stroke still takes each cell
            // it crossed in the right sequence.
            for (int i = 0; i < event.getHistorySize(); i++) {
                addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            addCellAt(event.getX(), event.getY());
            return true;
        case MotionEvent.ACTION_UP:
            if (!pattern.isEmpty()) {
                patternComplete = true;
                if (listener != null) {
                    // The listener gets a copy, so the clear that may follow does not empty the
                    // list it holds.
                    listener.onPatternDetected(new ArrayList<Point2>(pattern));
                }
                if (!practiceMode) {
                    clearPattern();
                }
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void addCellAt(float x, float y) {
        // Points outside the view are dropped; past the right or bottom edge, x * 3 / width
        // reaches 3, a column with no cell.
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return;
        }
        // With width 300, x = 250 gives (int) 2.5, column 2.
        Point2 cell = new Point2((int) (x * 3 / getWidth()), (int) (y * 3 / getHeight()));
        // Point2.equals compares column and row, so crossing a taken cell again adds nothing.
        if (pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        // The previous cell is lit again so that its arrow now points at the new cell; for the
        // first cell the index is -1 and lightCell skips it.
        lightCell(pattern.size() - 2);
        lightCell(pattern.size() - 1);
        invalidate();
    }

    /**
     * Lights the index-th cell of the pattern and, when a next cell follows, points its arrow
     * there. setAngle draws the tip opposite the angle, hence the half turn.
     */
    private void lightCell(int index) {
        // A null cells[0] means no layout yet; onSizeChanged lights the pattern once the drawables
        // exist.
        if (index < 0 || cells[0] == null) {
            return;
        }
        PatternArrowDrawable drawable = cellOf(pattern.get(index));
        drawable.setState(1);
        if (index + 1 < pattern.size()) {
            Point2 from = drawable.getCenter();
            Point2 to = cellOf(pattern.get(index + 1)).getCenter();
            // From cell 0 to cell 1 the step is along +x, atan2 gives 0 and the stored angle is
            // PI, so the tip shows toward cell 1.
            drawable.setAngle((float) (Math.atan2(to.y - from.y, to.x - from.x) + Math.PI));
        }
    }

    private PatternArrowDrawable cellOf(Point2 cell) {
        return cells[cell.y * 3 + cell.x];
    }
}
