package com.torrerio.services.components.commontypes;

/**
 * A 3D region: its boundary points and parts as a Geometry, placed by the Geometry3D position.
 */
public class GeoRegion3D extends Geometry3D {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields to Geometry3D and has no copy constructor.
     */
    public GeoRegion3D() {
    }
}
