package com.torrerio.services.components.commontypes;

/**
 * A line in space.
 */
public class GeoLine3D extends Geometry3D {

    private static final long serialVersionUID = 1L;

    public GeoLine3D() {
    }

    public GeoLine3D(GeoLine3D line) {
        // Copies only what Geometry3D holds; the line adds no state of its own.
        super(line);
    }
}
