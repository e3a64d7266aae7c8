package com.torrerio.services.components.commontypes;

/**
 * A 3D point geometry at x, y, z.
 */
public class GeoPoint3D extends Geometry3D {
    private static final long serialVersionUID = 1L;

    public double x;

    public double y;

    public double z;

    public GeoPoint3D() {
        // Sets the type so that a bare point still reports POINT3D.
        this.type = GeometryType.POINT3D;
    }
}
