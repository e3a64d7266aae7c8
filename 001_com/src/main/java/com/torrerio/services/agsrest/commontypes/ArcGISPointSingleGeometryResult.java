/*
 * Single point result whose geometry type is preset to point.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISPointSingleGeometryResult {
    public ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPoint;
    public ArcPointNoPrj geometry;
}
