package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Result of finding the measure of a point on a route.
 */
public class RouteCalculateMeasureResult extends SpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    public double measure;

    public RouteCalculateMeasureResult() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RouteCalculateMeasureResult)) {
            return false;
        }
        RouteCalculateMeasureResult target = (RouteCalculateMeasureResult) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).isEquals();
    }

    @Override
    public int hashCode() {
        // Using the same seeds as Route is allowed, since equal hashes do not require equal
        // objects.
        return new HashCodeBuilder(1207, 1209).appendSuper(super.hashCode()).toHashCode();
    }
}
