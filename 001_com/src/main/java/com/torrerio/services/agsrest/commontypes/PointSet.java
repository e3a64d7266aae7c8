/*
 * Set of point features with a spatial reference; geometryType starts as esriGeometryPoint but can
 * still be reassigned.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISSpatialReference;

public class PointSet {
    public ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPoint;
    public Feature[] features;
    public ArcGISSpatialReference spatialReference;
}
