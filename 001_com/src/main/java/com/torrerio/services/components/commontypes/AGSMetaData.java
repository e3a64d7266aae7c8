/*
 * Plain holder for map service metadata: version, description, two extents and the tile cache,
 * image and storage settings.
 */
package com.torrerio.services.components.commontypes;

public class AGSMetaData {
    public String currentVersion;
    public String description;
    public ArcGISMapExtend fullExtent;
    public ArcGISMapExtend initialExtent;
    public TileCacheInfo tileCacheInfo;
    public TileImageInfo tileImageInfo;
    public CacheStorageInfo cacheStorageInfo;
}
