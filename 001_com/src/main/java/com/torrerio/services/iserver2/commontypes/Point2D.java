package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * A two-dimensional point of the V2 model (ConvertV2/ConvertV6 map it to and from the
 * components' Point2D).
 */
class Point2D implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;

    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D point2D) {
        this(point2D.x, point2D.y);
    }

    /** Moves the point by the given amounts. */
    public void offset(double offsetX, double offsetY) {
        this.x += offsetX;
        this.y += offsetY;
    }
}
