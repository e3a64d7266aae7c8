package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * A pixel point of the V2 model (the corners of a Rect).
 */
class Point implements Serializable {
    private static final long serialVersionUID = 1L;

    public int x;

    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies x and y; a null point throws NullPointerException.
     */
    public Point(Point point) {
        this(point.x, point.y);
    }
}
