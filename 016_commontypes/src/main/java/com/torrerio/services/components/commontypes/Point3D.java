package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A point in space.
 */
public class Point3D extends Point2D {

    private static final long serialVersionUID = 1L;

    public double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        super(x, y);
        this.z = z;
    }

    public Point3D(Point3D point) {
        // The Point2D constructor rejects a null point before z is read.
        super(point);
        this.z = point.z;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Point3D)) {
            return false;
        }
        Point3D target = (Point3D) obj;
        // z is compared too, so two points with equal x and y but different z are not equal.
        return new EqualsBuilder().append(x, target.x).append(y, target.y).append(z, target.z).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1145, 1147).append(x).append(y).append(z).toHashCode();
    }

    @Override
    public String toString() {
        // For example, (1, 2, 3) prints as "[1.0,2.0,3.0]".
        return "[" + x + "," + y + "," + z + "]";
    }
}
