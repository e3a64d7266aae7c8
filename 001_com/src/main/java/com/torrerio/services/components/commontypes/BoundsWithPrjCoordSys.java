/*
 * Extends a rectangle with the projection it is expressed in, so bounds and coordinate system
 * travel together. Equality and hashing combine the rectangle part from the superclass with the
 * projection.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BoundsWithPrjCoordSys extends Rectangle2D {
    private static final long serialVersionUID = 1L;

    /**
     * 地图的投影设置。
     */
    public PrjCoordSys prjCoordSys;

    public BoundsWithPrjCoordSys() {

    }

    public BoundsWithPrjCoordSys(BoundsWithPrjCoordSys bounds) {
        super(bounds);

        // The projection reference is shared with the source rather than duplicated.
        this.prjCoordSys = bounds.prjCoordSys;
    }

    public BoundsWithPrjCoordSys(Rectangle2D bounds, PrjCoordSys prjCoordSys) {
        super(bounds);

        this.prjCoordSys = prjCoordSys;
    }

    @Override
    public boolean equals(Object obj) {
        // Also handles null, which returns false before the identity check.
        if (!(obj instanceof BoundsWithPrjCoordSys)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        BoundsWithPrjCoordSys rhs = (BoundsWithPrjCoordSys) obj;
        // Both the projection, compared by its own equals with nulls matching, and the inherited
        // rectangle fields must agree.
        return new EqualsBuilder().append(this.prjCoordSys, rhs.prjCoordSys).isEquals() && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the projection so equal objects hash alike.
        return new HashCodeBuilder().append(super.hashCode()).append(this.prjCoordSys).toHashCode();
    }
}
