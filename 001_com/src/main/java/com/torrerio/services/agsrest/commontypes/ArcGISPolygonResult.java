/*
 * Batch polygon result whose geometry type is preset to polygon.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISPolygonResult {
    public ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPolygon;
    public ArcPolygonNoPrj[] geometries;
}
