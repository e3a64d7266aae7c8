/*
 * Plain holder for vector tile service metadata: extents, tile and resource info, and the zoom
 * range.
 */
package com.torrerio.services.components.commontypes;

public class AGSVectorMetaData {
    public String currentVersion;
    public ArcGISMapExtend fullExtent;
    public ArcGISMapExtend initialExtent;
    public TileInfo tileInfo;
    public ResourceInfo resourceInfo;
    public int minZoom;
    public int maxZoom;
}
