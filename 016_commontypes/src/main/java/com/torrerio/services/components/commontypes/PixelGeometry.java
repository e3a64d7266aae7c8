package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * A vector tile geometry in pixel coordinates of its tile: points is a flat x,y array.
 */
public class PixelGeometry extends VectorGeometry {

    private static final long serialVersionUID = 1L;

    public int[] points;

    @Override
    public void setCoordinateType(CoordinateType type) {
        // Only Pixel is accepted. Any other value, null included, throws IllegalArgumentException
        // and leaves the type unchanged.
        if (CoordinateType.Pixel.equals(type)) {
            super.setCoordinateType(type);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int pointsLength() {
        // Counts ints, not points, so three points give 6. A null array gives 0.
        return ArrayUtils.getLength(points);
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null coordinate type into "null" instead of throwing.
        return new HashCodeBuilder(1251, 1253).append(points).append(parts).append(type).append(cutEdges)
                .append(String.valueOf(getCoordinateType())).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PixelGeometry)) {
            return false;
        }
        PixelGeometry rhs = (PixelGeometry) obj;
        // Compares the coordinate type itself, while hashCode uses its string form. Equal types
        // give equal strings, so the two stay consistent.
        return new EqualsBuilder().append(this.points, rhs.points).append(this.parts, rhs.parts).append(this.type, rhs.type)
                .append(this.getCoordinateType(), rhs.getCoordinateType()).append(this.cutEdges, rhs.cutEdges).isEquals();
    }
}
