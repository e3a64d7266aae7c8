/*
 * Polyline geometry whose paths are a three-level array of paths, vertices and coordinates.
 */
package com.torrerio.services.agsrest.commontypes;

/**
 * arcgis的多边线的描述
 */
public class ArcGISPolyline extends ArcGISGeometry {

    private static final long serialVersionUID = 6085158539859511920L;
    public double[][][] paths;
}
