package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 图片（屏幕）上的点，坐标为整数像素。
 */
public class Point implements Serializable {
    private static final long serialVersionUID = 1L;

    public int x;

    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Point)) {
            return false;
        }
        Point other = (Point) obj;
        return x == other.x && y == other.y;
    }

    public int hashCode() {
        // Distinct points can share a code, e.g. (0, 31) and (1, 0); equals decides.
        return x * 31 + y;
    }
}
