package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A point in pixel coordinates.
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
        // A null point throws NullPointerException from the field read.
        this(point.x, point.y);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Point)) {
            return false;
        }
        Point target = (Point) obj;
        return new EqualsBuilder().append(x, target.x).append(y, target.y).isEquals();
    }

    @Override
    public int hashCode() {
        // Odd seeds, as HashCodeBuilder requires.
        return new HashCodeBuilder(1141, 1143).append(x).append(y).toHashCode();
    }
}
