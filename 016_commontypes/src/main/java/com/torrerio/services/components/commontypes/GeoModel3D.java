package com.torrerio.services.components.commontypes;

/**
 * A 3D model placed in space.
 */
public class GeoModel3D extends Geometry3D {

    private static final long serialVersionUID = 1L;

    public GeoModel3D() {
    }

    public GeoModel3D(GeoModel3D model) {
        super(model);
    }
}
