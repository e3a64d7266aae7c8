package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 二维平面上的点，坐标为双精度值。
 */
public class Point2D implements Serializable {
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
        this.x = point2D.x;
        this.y = point2D.y;
    }

    /**
     * 平移该点
     */
    public void offset(double offsetX, double offsetY) {
        // Moves this point in place. Copies made with the copy constructor do not follow.
        x += offsetX;
        y += offsetY;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Point2D)) {
            return false;
        }
        Point2D other = (Point2D) obj;
        // Exact comparison, with no tolerance for rounding.
        return x == other.x && y == other.y;
    }

    public int hashCode() {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }
}
