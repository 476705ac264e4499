package com.velletix.internal.widget;

import com.velletix.internal.Point2;

import java.util.List;

/**
 * Writes a pattern as text for storage: each cell's column and row are joined by a comma, and the
 * cells by semicolons, with a separator before every cell but the first.
 */
public class PatternSerializer {
    /**
     * The cells in order as "x,y;x,y;...", or null for no cells.
     */
    public static String serialize(List<Point2> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Point2 cell : pattern) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(cell.x).append(',').append(cell.y);
        }
        return builder.toString();
    }
}
