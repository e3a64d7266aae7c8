package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An axis-aligned box in space given by its lower and upper corners.
 */
public class BoundingBox3D implements Serializable {

    private static final long serialVersionUID = 1L;

    public Point3D lower;

    public Point3D upper;

    public BoundingBox3D() {
    }

    /**
     * Deep copy: each corner gets its own Point3D, so later edits to the source's corners do not
     * reach the copy. A null corner stays null.
     */
    public BoundingBox3D(BoundingBox3D source) {
        this.lower = source.lower == null ? null : new Point3D(source.lower);
        this.upper = source.upper == null ? null : new Point3D(source.upper);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BoundingBox3D)) {
            return false;
        }
        BoundingBox3D target = (BoundingBox3D) obj;
        return new EqualsBuilder().append(lower, target.lower).append(upper, target.upper).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal boxes hash alike.
        return new HashCodeBuilder(1213, 1215).append(lower).append(upper).toHashCode();
    }
}
