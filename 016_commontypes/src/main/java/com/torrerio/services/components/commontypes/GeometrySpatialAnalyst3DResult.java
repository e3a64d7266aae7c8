package com.torrerio.services.components.commontypes;

/**
 * Result of a 3D analysis on geometries.
 */
public class GeometrySpatialAnalyst3DResult extends SpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    /**
     * A single result geometry; geometries holds results that come as several.
     */
    public Geometry geometry;

    public Geometry[] geometries;

    public Geometry3DInfo[] infos;

    public GeometrySpatialAnalyst3DResult() {
    }
}
