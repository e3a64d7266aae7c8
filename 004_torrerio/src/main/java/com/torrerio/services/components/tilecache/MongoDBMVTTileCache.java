/*
 * Stores and serves vector tiles through a TileSource held by the base class, mapping each
 * VectorTileParameter to a tileset keyed by MVTTileMetaData built from it. Writes go through
 * cacheVector, which asks the tileset's metadata for the tile index of the requested view and
 * stores the bytes as an ImageTileInfo. Reads take the same path in reverse and convert the stored
 * ImageTileInfo back into a VectorTileInfo. init must succeed before cacheVector or
 * getVectorTilesetInfos, which call insureInited and throw otherwise. Tileset listing filters the
 * source's tilesets by map name.
 */
package com.torrerio.services.components.tilecache;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.IterableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * MongoDB瓦片缓存
 * </p>
 *
 */
public class MongoDBMVTTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements VectorTileCache<T> {


    @Override
    public void cacheVector(VectorTileParameter vectorTileParameter, VectorTileData vectorTile) {
        // Throws IllegalArgumentException if init never succeeded, so nothing is written to an
        // unconnected source.
        insureInited();
        // Passes true as the create flag, unlike the read paths, which pass false and handle a
        // null tileset.
        Tileset tileset = getTileset(vectorTileParameter, true);
        MetaData md = tileset.getMetaData();
        // The metadata turns the view bounds and viewer size into a tile index; a null result
        // means the view maps to no tile and the data is dropped.
        com.torrerio.services.tilesource.Tile tile = md.tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer,null);
        if(null==tile){
            return;
        }
        try {
            // A write happens only when the metadata is ImageMetaData; for any other metadata type
            // the call returns without storing.
            if(md instanceof ImageMetaData){
                tileset.put(new ImageTileInfo(tile,vectorTile.tileData));
            }
        } catch (PutTileFailedException e) {
            // A failed put is swallowed, so callers get no signal that the tile was not cached.
            return;
        }
    }

    @Override
    public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter) {
        return getVectorTileInfo(vectorTileParameter);
    }

    @Override
    public TilesetInfo[] getVectorTilesetInfos(String mapName) {
        insureInited();
        // Unlike getTilesetInfos in the base class, this returns an empty array rather than null
        // when the source has no tilesets.
        List<TilesetInfo> infos = findTilesetInfos(mapName, tilesource);
        return infos.toArray(new TilesetInfo[infos.size()]);
    }

    private List<TilesetInfo> findTilesetInfos(final String mapName, TileSource tileSource) {
        Tileset[] tilesets = tileSource.getTilesets();
        if (tilesets == null) {
            return Lists.newArrayList();
        }

        final List<TilesetInfo> infos = new ArrayList<>();
        IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {
            @Override
            public boolean visit(Tileset ts) {
                MetaData metaData = ts.getMetaData();
                List<TileVersion> versions = ts.getVersions();
                // A tileset matches only if its metadata is MapMetaData with a non-null mapName
                // equal to the argument; a null mapName argument therefore matches nothing.
                if (metaData == null || !(metaData instanceof MapMetaData) || ((MapMetaData) metaData).mapName == null
                        || !((MapMetaData) metaData).mapName.equals(mapName)) {
                    return false;
                }
                TilesetInfo info = new TilesetInfo(ts.getName(), metaData, versions);
                infos.add(info);
                return false;
            }
        });

        return infos;
    }

    @Override
    public MetaData getMetaData(VectorTileParameter vectorTileParameter) {
        // No init check here; returns null when no tileset exists for the parameter's metadata.
        Tileset tileset = getTileset(vectorTileParameter, false);
        return null != tileset ? tileset.getMetaData() : null;
    }

    private Tileset getTileset(VectorTileParameter vectorTileParameter, boolean create) {
        // The lookup key is MVTTileMetaData derived from the whole parameter, and the create flag
        // is passed through unchanged.
        com.torrerio.services.tilesource.MVTTileMetaData metaData = com.torrerio.services.tilesource.MVTTileMetaData.from(vectorTileParameter);
        return tilesource.getTileset(metaData, create);
    }

    private VectorTileInfo getVectorTileInfo(VectorTileParameter vectorTileParameter) {
        Tileset tileset = getTileset(vectorTileParameter, false);
        if (null == tileset) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return null;
        }

        com.torrerio.services.tilesource.Tile tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        // A negative x or y is treated like a missing tile: the miss is logged with the view
        // bounds and the tileset origin, and null is returned.
        if (null != tile && tile.x >= 0 && tile.y >= 0) {
            logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        } else {
            logger.debug("tile is null,cache unavailable! vectorTileParameter.viewBounds:" + vectorTileParameter.viewBounds + ", MetaData.originalPoint:" + tileset.getMetaData().originalPoint);
            return null;
        }
        // The stored entry is cast to ImageTileInfo, matching the type cacheVector writes.
        return toVectorTileInfo((ImageTileInfo) tileset.get(tile));
    }

    /**
     * Copies position, scale, format, version and time fields one by one and wraps the raw bytes
     * in a new VectorTileData; a null entry, meaning a cache miss, yields null.
     */
    private VectorTileInfo toVectorTileInfo(ImageTileInfo tileInfo) {
        if(null==tileInfo){
            return null;
        }
        VectorTileInfo info = new VectorTileInfo();
        info.createTime=tileInfo.createTime;
        info.formatName=tileInfo.formatName;
        info.resolution=tileInfo.resolution;
        info.scaleDenominator=tileInfo.scaleDenominator;
        VectorTileData tileData = new VectorTileData();
        tileData.tileData=tileInfo.tileData;
        info.tileData=tileData;
        info.version=tileInfo.version;
        info.viewBounds=tileInfo.viewBounds;
        info.x=tileInfo.x;
        info.y=tileInfo.y;
        return info;
    }

    @Override
    public boolean support(TileType type) {
        // Only MVTTile is accepted.
        return TileType.MVTTile.equals(type);
    }
}
