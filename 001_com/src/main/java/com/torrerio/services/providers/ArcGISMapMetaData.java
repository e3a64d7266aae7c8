/*
 * Plain data holder for the metadata of an ArcGIS map service: version, name and description,
 * spatial reference and units, full and initial extents, tiling scheme, supported image formats
 * and layers, read and written through public fields with no behaviour.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.ArcGISTileInfo;

public class ArcGISMapMetaData {
    public String currentVersion;
    public String mapName;
    public String description;
    public boolean singleFusedMapCache;
    public ArcGISSpatialReference spatialReference;
    public String units;
    public ArcGISMapExtend fullExtent;
    public ArcGISMapExtend initialExtent;
    public ArcGISTileInfo tileInfo;
    public String supportedImageFormatTypes;
    public ArcGISLayer[] layers;
}
