/*
 * Describes a feature layer: id, name, extent, fields, geometry type, capabilities, query support
 * and drawing info. Its defaults make it a JSON-queryable feature layer that allows geometry
 * updates and advanced queries, with a maxRecordCount of 1000 unless reassigned.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISMapExtend;

public class FeatureLayerInfo {
    public int id;
    public String name;
    public String type = "Feature Layer";
    public ArcGISMapExtend extent;
    public String objectIdField;
    public ArcGISFieldInfo[] fields;
    public ArcGISGeometryType geometryType;
    public boolean allowGeometryUpdates = true;
    public String capabilities;
    public String supportedQueryFormats = "JSON";
    public int maxRecordCount = 1000;
    public boolean supportsAdvancedQueries = true;
    public AdvancedQueryCapabilities advancedQueryCapabilities;
    public ArcGISDrawingInfo drawingInfo;
}
