package com.velletix.internal;

/**
 * An integer pair: a cell's column and row in a pattern, or a pixel centre.
 */
public class Point2 {
    public int x;
    public int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point2)) {
            return false;
        }
        Point2 other = (Point2) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
