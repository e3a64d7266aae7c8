/*
 * Describes a whole feature service: version string, record limit, capabilities, spatial
 * reference, full extent, geometry-update flag and its layers. Here maxRecordCount is a long,
 * whereas FeatureLayerInfo uses an int.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;

public class FeatureServerInfo {
    public String currentVersion;
    public long maxRecordCount;
    public String capabilities;
    public ArcGISSpatialReference spatialReference;
    public ArcGISMapExtend fullExtent;
    public boolean allowGeometryUpdates;
    public FeatureLayerInfo[] layers;
}
