/*
 * Describes one feature layer. Its defaults are version 10.2, a 1000-record limit, JSON-only
 * queries, and no statistics or advanced queries.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISMapExtend;

public class ArcGISLayerContent {
    public String currentVersion = "10.2";
    public int id;
    public String name;
    public String type = "Feature Layer";
    public ArcGISGeometryType geometryType;
    public ArcGISLayerContent.LayerSummary parentLayer;
    public ArcGISLayerContent.LayerSummary[] subLayers;
    public double minScale;
    public double maxScale;
    public boolean defaultVisibility;
    public ArcGISMapExtend extent;
    public ArcGISFieldInfo[] fields;
    public String capabilities;
    public int maxRecordCount = 1000;
    public boolean supportsStatistics = false;
    public boolean supportsAdvancedQueries = false;
    public String supportedQueryFormats = "JSON";

    /**
     * An id and name pair, used for the parent layer and for each sub-layer.
     */
    static public class LayerSummary {
        public int id;
        public String name;
    }
}
