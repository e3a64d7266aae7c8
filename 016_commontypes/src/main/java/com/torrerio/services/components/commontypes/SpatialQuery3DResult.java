package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Result of a 3D spatial query.
 */
public class SpatialQuery3DResult extends SpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    public PositionMode posMode;

    /**
     * The array is held by reference; callers sharing it see each other's changes.
     */
    public int[] ids;

    public SpatialQuery3DResult() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SpatialQuery3DResult)) {
            return false;
        }
        SpatialQuery3DResult target = (SpatialQuery3DResult) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    /**
     * Built on the base hash only, as equals is, so equal results always hash equal.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(1205, 1207).appendSuper(super.hashCode()).toHashCode();
    }
}
