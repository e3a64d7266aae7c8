/*
 * Batch point result whose geometry type is preset to point.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISPointResult {
   public ArcGISGeometryType geometryType = ArcGISGeometryType.esriGeometryPoint;
   public ArcPointNoPrj[] geometries;
}
