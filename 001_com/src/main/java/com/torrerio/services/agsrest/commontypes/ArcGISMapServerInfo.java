/*
 * Map service description covering layers, spatial reference, extents, scale range, units, image
 * and query formats, capabilities and tile scheme.
 */
package com.torrerio.services.agsrest.commontypes;

import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.ArcGISTileInfo;
import com.torrerio.services.components.commontypes.EsriUnits;

/**
 * 公共类对象，描述ArcGIS接口的地图服务信息
 */
public class ArcGISMapServerInfo {
    /**
     * The defaults set version 10.21 and turn on dynamic layers and a single fused cache. All
     * other fields start as null, zero or false.
     */
    public String currentVersion = "10.21";
    public String mapName;
    public String description;
    public ArcGISLayerInfo[] layers;
    public ArcGISSpatialReference spatialReference;
    public ArcGISMapExtend initialExtent;
    public ArcGISMapExtend fullExtent;
    public boolean supportsDynamicLayers = true;
    public boolean singleFusedMapCache = true;
    public double minScale;
    public double maxScale;
    public EsriUnits units;
    public String supportedImageFormatTypes;
    public String capabilities;
    public String supportedQueryFormats;
    public ArcGISTileInfo tileInfo;
}
