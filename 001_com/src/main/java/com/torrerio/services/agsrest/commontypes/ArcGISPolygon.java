/*
 * Polygon geometry whose rings are a three-level array of rings, vertices and coordinates.
 */
package com.torrerio.services.agsrest.commontypes;

/**
 * arcgis的多边形描述
 */
public class ArcGISPolygon extends ArcGISGeometry {

    private static final long serialVersionUID = -8326551645573543657L;
    public double[][][] rings;
}
