/*
 * Layer query result holding the display field, an alias map, field definitions, geometry type,
 * spatial reference and the matched features.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISSpatialReference;

import java.util.Map;

public class ArcGISLayerQueryResult {
    public String displayFieldName;
    public Map<String, String> fieldAliases;
    public ArcGISFieldInfo[] fields;
    public ArcGISGeometryType geometryType;
    public ArcGISSpatialReference spatialReference;
    public Feature[] features;
}
