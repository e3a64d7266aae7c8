/*
 * Single polygon result whose geometry type is preset to polygon.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISPolygonSingleGeometryResult {
    public ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPolygon;
    public ArcPolygonNoPrj geometry;
}
