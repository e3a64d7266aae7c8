/*
 * Single polyline result whose geometry type is preset to polyline.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISPolylineSingleGeometryResult {
    public ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPolyline;
    public ArcPolylineNoPrj geometry;
}
