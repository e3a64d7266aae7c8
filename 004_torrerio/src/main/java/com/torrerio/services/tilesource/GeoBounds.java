/*
 * Holds a rectangle as four public double edges and compares by value. equals requires exactly the
 * same class and equal bottom, left, right and top. hashCode mixes the same four fields in the
 * same order, so equal bounds hash alike. No ordering between edges is checked, so left may exceed
 * right.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Class for desc the geo bounds.
 */
public class GeoBounds implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Bottom
     */
    public double bottom;
    /**
     * Left
     */
    public double left;
    /**
     * Right
     */
    public double right;
    /**
     * Top
     */
    public double top;

    /**
     * Empty constructor
     */
    public GeoBounds() {
        // Empty constructor
    }

    /**
     * Construct with initialize data
     *
     * @param geoBounds nonnull.
     */
    public GeoBounds(GeoBounds geoBounds) {
        // The fields are read directly, so a null argument raises NullPointerException. Because
        // the fields are primitives, the new bounds are independent of the source.
        this.bottom = geoBounds.bottom;
        this.left = geoBounds.left;
        this.right = geoBounds.right;
        this.top = geoBounds.top;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GeoBounds geoBounds1 = (GeoBounds) obj;

        return new EqualsBuilder().append(this.bottom, geoBounds1.bottom)
                .append(this.left, geoBounds1.left).append(this.right, geoBounds1.right).append(this.top, geoBounds1.top).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1321, 1323);
        hashCodeBuilder.append(this.bottom);
        hashCodeBuilder.append(this.left);
        hashCodeBuilder.append(this.right);
        hashCodeBuilder.append(this.top);
        return hashCodeBuilder.toHashCode();
    }
}
