package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A geometry placed in space: its position, its rotation about each axis (degrees) and its scale
 * along each axis.
 */
public class Geometry3D extends Geometry {

    private static final long serialVersionUID = 1L;

    public Point3D position;

    public double rotationX;

    public double rotationY;

    public double rotationZ;

    /**
     * Scale defaults to 1 on each axis, so a new geometry is unscaled. A zero scale would flatten
     * it along that axis.
     */
    public double scaleX = 1;

    public double scaleY = 1;

    public double scaleZ = 1;

    public Geometry3D() {
    }

    public Geometry3D(Geometry3D geometry) {
        super(geometry);
        // position gets its own Point3D; the other fields are primitives.
        this.position = geometry.position == null ? null : new Point3D(geometry.position);
        this.rotationX = geometry.rotationX;
        this.rotationY = geometry.rotationY;
        this.rotationZ = geometry.rotationZ;
        this.scaleX = geometry.scaleX;
        this.scaleY = geometry.scaleY;
        this.scaleZ = geometry.scaleZ;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The Geometry part must be equal too, and hashCode mixes in super.hashCode, so the two
        // methods stay in step.
        if (!(obj instanceof Geometry3D) || !super.equals(obj)) {
            return false;
        }
        Geometry3D target = (Geometry3D) obj;
        return new EqualsBuilder().append(position, target.position).append(rotationX, target.rotationX)
                .append(rotationY, target.rotationY).append(rotationZ, target.rotationZ).append(scaleX, target.scaleX)
                .append(scaleY, target.scaleY).append(scaleZ, target.scaleZ).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1149, 1151).append(super.hashCode()).append(position).append(rotationX).append(rotationY)
                .append(rotationZ).append(scaleX).append(scaleY).append(scaleZ).toHashCode();
    }
}
