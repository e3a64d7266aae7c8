package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A point in the plane.
 */
public class Point2D implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    public double x;

    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D point) {
        if (point == null) {
            // A null point throws IllegalArgumentException with the localized
            // "constructor.argument.null" message naming this class.
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Point2D.class.getName()));
        }
        this.x = point.x;
        this.y = point.y;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Point2D)) {
            return false;
        }
        Point2D target = (Point2D) obj;
        // Doubles are compared through Double.doubleToLongBits, so NaN equals NaN and 0.0 differs
        // from -0.0.
        return new EqualsBuilder().append(this.x, target.x).append(this.y, target.y).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1101, 1103).append(this.x).append(this.y).toHashCode();
    }

    @Override
    public String toString() {
        // For example, x 1 and y 2 print as "[1.0,2.0]".
        return "[" + x + "," + y + "]";
    }
}
