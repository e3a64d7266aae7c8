/*
 * Holds a box given by two corner points, a CRS name and a dimension count, with a deep copy
 * constructor and equality over all four fields. The four-number constructor sets only the corners
 * and leaves crs null and dimensions 0. The copy constructor copies the corners with Point2D's own
 * copy constructor.
 */
package com.torrerio.services.protocols.wcs;

import com.torrerio.services.components.commontypes.Point2D;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BoundingBox {
    public Point2D lowerCorner;
    public Point2D upperCorner;
    public String crs;
    public int dimensions;

    public BoundingBox() {
    }

    /**
     * Takes the corners straight from the arguments with no check that each min is below its max;
     * new BoundingBox(0, 0, 10, 5) gives a lower corner of (0,0) and an upper corner of (10,5).
     */
    public BoundingBox(double minx, double miny, double maxx, double maxy) {
        this.lowerCorner = new Point2D(minx, miny);
        this.upperCorner = new Point2D(maxx, maxy);
    }

    /**
     * Throws IllegalArgumentException on null. Null corners stay null, and crs and dimensions are
     * copied by value.
     */
    public BoundingBox(BoundingBox obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        if (obj.lowerCorner != null) {
            this.lowerCorner = new Point2D(obj.lowerCorner);
        }

        if (obj.upperCorner != null) {
            this.upperCorner = new Point2D(obj.upperCorner);
        }

        this.crs = obj.crs;
        this.dimensions = obj.dimensions;
    }

    public boolean equals(Object obj) {
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // Always true because the superclass is Object.
        return BoundingBox.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof BoundingBox)) {
            return false;
        }
        BoundingBox check = (BoundingBox) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.lowerCorner;
        current = check.lowerCorner;
        builder.append(value, current);
        value = this.upperCorner;
        current = check.upperCorner;
        builder.append(value, current);
        value = this.crs;
        current = check.crs;
        builder.append(value, current);
        // Assigning the int to an Object boxes it to an Integer, so it is compared by value like
        // the other fields.
        value = this.dimensions;
        current = check.dimensions;
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and the same four fields feed hashCode
        // and equals in the same order.
        HashCodeBuilder builder = new HashCodeBuilder(11123, 11125);
        builder.append(this.lowerCorner);
        builder.append(this.upperCorner);
        builder.append(this.crs);
        builder.append(this.dimensions);
        return builder.toHashCode();
    }

}
