/*
 * Query result for one layer id: object id and global field names, geometry type, spatial
 * reference, fields and features. hasZ and hasM both default to false.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISSpatialReference;

public class FeatureLayerQueryResult {
    public int id;
    public String objectIdFieldName;
    public String globalFieldName;
    public ArcGISGeometryType geometryType;
    public ArcGISSpatialReference spatialReference;
    public boolean hasZ = false;
    public boolean hasM = false;
    public ArcGISFieldInfo[] fields;
    public Feature[] features;
}
