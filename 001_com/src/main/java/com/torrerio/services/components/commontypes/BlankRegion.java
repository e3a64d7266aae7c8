/*
 * Geometry marked as a blank area, identified by a generated id and carrying a mark type. Equality
 * needs the inherited geometry equality plus the same id and mark type. The hash uses only id and
 * mark type, so equal objects always hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BlankRegion extends Geometry {

    private static final long serialVersionUID = 587486719710447367L;

    public BlankRegion() {
        super();
    }

    /**
     * Copies the geometry state. Only a BlankRegion source also passes on its id and mark type;
     * any other source leaves a fresh random id and NONE.
     */
    public BlankRegion(Geometry geometry) {
        super(geometry);
        if (geometry instanceof BlankRegion) {
            this.blankRegionId = ((BlankRegion) geometry).blankRegionId;
            this.markType = ((BlankRegion) geometry).markType;
        }
    }

    public BlankRegion(BlankRegion blankRegion) {
        super(blankRegion);
        this.blankRegionId = blankRegion.blankRegionId;
        this.markType = blankRegion.markType;
    }

    /**
     * 空白区域ID
     */
    public String blankRegionId = UUID.randomUUID().toString();

    /**
     * 标识类型
     */
    public MarkType markType;

    {
        // Runs before every constructor body, so copy constructors can override this NONE default.
        markType = MarkType.NONE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Geometry, not Object, so this always delegates to Geometry's equals.
        return BlankRegion.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        EqualsBuilder equalsBuilder = null;

        if (!(objToEqual instanceof BlankRegion)) {
            return false;
        }

        BlankRegion blankRegion = (BlankRegion) objToEqual;
        equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(blankRegionId, blankRegion.blankRegionId);
        equalsBuilder.append(markType, blankRegion.markType);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(201413, 201415);
        hashCodeBuilder.append(blankRegionId);
        hashCodeBuilder.append(markType);
        return hashCodeBuilder.toHashCode();
    }
}
