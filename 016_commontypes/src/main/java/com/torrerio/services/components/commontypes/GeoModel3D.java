package com.torrerio.services.components.commontypes;

/**
 * A 3D model placed in space.
 */
public class GeoModel3D extends Geometry3D {

    private static final long serialVersionUID = 1L;

    /** The model's data, as the stream format of a feature resource carries it. */
    public byte[] model;

    public String modelUrl;

    /**
     * model, modelUrl and boundingBox take no part in equals or hashCode, which come from
     * Geometry3D.
     */
    public BoundingBox boundingBox;

    public GeoModel3D() {
    }

    public GeoModel3D(GeoModel3D model) {
        super(model);
    }
}
