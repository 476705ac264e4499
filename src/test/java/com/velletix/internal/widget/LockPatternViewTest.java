/*
 * Drives LockPatternView with real touch events on a 300 x 450 layout. Each listener callback is
 * recorded as a string, the detected pattern in serialized form, so one list shows both order and
 * content.
 */
package com.velletix.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velletix.internal.Point2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    private LockPatternView view;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        view = new LockPatternView(RuntimeEnvironment.getApplication());
        // Measuring and laying out runs onSizeChanged, which creates the cell drawables; without
        // it the cells stay null and touches light nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 450);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                events.add("start");
            }

            @Override
            public void onPatternCleared() {
                events.add("cleared");
            }

            @Override
            public void onPatternDetected(List<Point2> pattern) {
                events.add(PatternSerializer.serialize(pattern));
            }
        });
    }

    @Test
    public void cellsAreTakenOnceInOrderLitAndPointedAtTheNext() {
        view.setPracticeMode(true);
        // The stroke crosses cell 0 again. The duplicate is ignored, giving 0,0;1,1;2,1, which is
        // cells 0, 4 and 5 by row * 3 + column.
        PatternGestures.draw(view, new Point2(0, 0), new Point2(1, 1), new Point2(0, 0), new Point2(2, 1));

        assertEquals(Arrays.asList("start", "0,0;1,1;2,1"), events);
        assertTrue(view.isPatternComplete());
        for (int i = 0; i < 9; i++) {
            boolean inPattern = i == 0 || i == 4 || i == 5;
            assertEquals(inPattern, view.cells[i].state != 0);
        }
        assertPointsAt(view.cells[0], view.cells[4]);
        assertPointsAt(view.cells[4], view.cells[5]);
        // The last cell has no next cell, so lightCell never sets its angle, and the test expects
        // it to stay NaN.
        assertTrue(Float.isNaN(view.cells[5].angle));
    }

    @Test
    public void withoutPracticeModeThePatternClearsItselfWithItANewTouchOrClearDoes() {
        PatternGestures.draw(view, new Point2(1, 0), new Point2(1, 1));
        assertFalse(view.isPatternComplete());
        view.setPracticeMode(true);
        PatternGestures.draw(view, new Point2(0, 2), new Point2(1, 2));
        PatternGestures.draw(view, new Point2(2, 0));
        // First stroke: start, detected, then cleared at once without practice mode. Second: start
        // and detected, and the pattern is kept. Third: the kept pattern is cleared, then start
        // and detected.
        assertEquals(Arrays.asList("start", "1,0;1,1", "cleared", "start", "0,2;1,2", "cleared", "start", "2,0"), events);
        // Cell 6, from the second pattern, was reset by the new touch.
        assertEquals(0, view.cells[6].state);

        // Cell 2, lit by the kept single-cell pattern, goes dark along with isPatternComplete.
        view.clearPattern();
        assertFalse(view.isPatternComplete());
        assertEquals(0, view.cells[2].state);
    }

    @Test
    public void serializerWritesTheCellsInOrderAndNullForNone() {
        assertEquals("0,0;1,0;2,1", PatternSerializer.serialize(Arrays.asList(new Point2(0, 0), new Point2(1, 0), new Point2(2, 1))));
        assertNull(PatternSerializer.serialize(new ArrayList<Point2>()));
        assertNull(PatternSerializer.serialize(null));
    }

    /** The arrow's tip lies opposite the angle (PatternArrowDrawable.setAngle), so it must face the next cell. */
    private static void assertPointsAt(PatternArrowDrawable from, PatternArrowDrawable to) {
        // The unit vector of the tip direction. Its dot product with the unit step to the next
        // cell is 1 only when both point the same way.
        double tipX = -Math.cos(from.angle);
        double tipY = -Math.sin(from.angle);
        double dx = to.getCenter().x - from.getCenter().x;
        double dy = to.getCenter().y - from.getCenter().y;
        assertEquals(1.0, (tipX * dx + tipY * dy) / Math.hypot(dx, dy), 1e-4);
    }
}
