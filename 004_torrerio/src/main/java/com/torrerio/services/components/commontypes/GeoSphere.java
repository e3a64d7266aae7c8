/*
 * Represents a sphere as a 3D geometry with a radius; equality and hashing extend the Geometry3D
 * versions with that radius.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoSphere extends Geometry3D {

    private static final long serialVersionUID = 5875672039155394474L;

    /**
     * 球的半径
     */
    public double radius;

    public GeoSphere() {
        super();
        this.type = GeometryType.GEOSPHERE;
    }

    /**
     * @param geoSphere 源对象
     */
    public GeoSphere(GeoSphere geoSphere) {
        super(geoSphere);
        this.radius = geoSphere.radius;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The classes must match exactly, so a subclass instance never equals a plain GeoSphere.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoSphere rhs = (GeoSphere) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.radius, rhs.radius).isEquals();
    }

    @Override
    public int hashCode() {
        // The builder's hashCode() returns the same value as toHashCode(); the inherited hash is
        // mixed in before the radius.
        return new HashCodeBuilder(1025, 1027).append(super.hashCode()).append(this.radius).hashCode();
    }
}
