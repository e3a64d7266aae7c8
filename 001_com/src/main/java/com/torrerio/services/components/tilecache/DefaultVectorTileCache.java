/*
 * Caches vector tile data. Metadata comes from the vector tile parameter, and the matching tileset
 * comes from the shared tile source, created only when storing. That tileset's metadata maps the
 * view bounds and viewer to a tile with no tile version. Reads report every miss as null. The
 * cache can also return the metadata of an existing tileset and list the tilesets whose map
 * metadata names a map. It claims support only for the Vector tile type.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * Vector缓存管理器默认实现
 *
 */
public class DefaultVectorTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements VectorTileCache<T> {

    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultVectorTileCache.class, resourceManager);

    @Override
    public void cacheVector(VectorTileParameter vectorTileParameter, VectorTileData vectorTileData) {
        insureInited();
        VectorTileset tileset = createTileset(vectorTileParameter, true);
        Tile tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        // A null tile means this view has no slot in the tileset, and the data is not stored.
        if (tile == null) {
            return;
        }
        try {
            VectorTileInfo tileInfo = new VectorTileInfo(tile, vectorTileData);
            tileset.put(tileInfo);
        } catch (PutTileFailedException e) {
            // A failed store is swallowed: the caller gets no error and the data is simply not
            // cached.
            return;
        }
    }

    @Override
    public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter) {
        insureInited();
        // Passing false means reading never creates a tileset.
        VectorTileset tileset = createTileset(vectorTileParameter, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            // Here null, not an empty tile info, marks a miss, both for a missing tileset and for
            // an unusable tile.
            return null;
        }

        Tile tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        // Negative tile indices count as a miss just like a null tile.
        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile is null,cache unavailable! vectorTileParameter.viewBounds:" + vectorTileParameter.viewBounds + ", MetaData.originalPoint:"
                    + tileset.getMetaData().originalPoint);
            return null;
        }

        logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        return tileset.get(tile);
    }

    @Override
    public void clear(String mapName, Rectangle2D bounds) {
    }

    @Override
    public void dispose() {
        if (tilesource != null) {
            // Pairs with the container get made in the base init, passing this cache as the same
            // owner.
            tileSourceContainer.remove(tilesource, this);
        }
    }

    @Override
    public TilesetInfo[] getVectorTilesetInfos(final String mapName) {
        insureInited();
        Tileset[] tilesets = tilesource.getTilesets();
        if (tilesets == null) {
            return null;
        }

        final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();

        // 遍历所有的 tilesets， 找到 mapName 匹配的 metaData
        IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {
            @Override
            public boolean visit(Tileset tileset) {
                MetaData amd = tileset.getMetaData();
                List<TileVersion> versions = tileset.getVersions();
                if (amd != null && amd instanceof MapMetaData) {
                    // A tileset counts only if its metadata is MapMetaData with a non-null map
                    // name equal to mapName, so a null mapName matches nothing.
                    if (((MapMetaData) amd).mapName != null && ((MapMetaData) amd).mapName.equals(mapName)) {
                        TilesetInfo tilesetInfo = new TilesetInfo(tileset.getName(), amd, versions);
                        infos.add(tilesetInfo);
                    }
                }
                return false;
            }
        });
        return infos.toArray(new TilesetInfo[infos.size()]);
    }

    private VectorTileset createTileset(VectorTileParameter vectorTileParameter, boolean createIfNecessary) {
        VectorMetaData vectorMetaData = VectorMetaData.from(vectorTileParameter);
        return (VectorTileset) tilesource.getTileset(vectorMetaData, createIfNecessary);

    }

    @Override
    public MetaData getMetaData(VectorTileParameter vectorTileParameter) {
        // Looks up the tileset without creating one and returns null when none exists for these
        // parameters.
        VectorTileset tileset = createTileset(vectorTileParameter, false);
        return tileset == null ? null : tileset.getMetaData();
    }

    /**
     * The tilesets of this cache hold vector tiles; MVT tiles are kept by other caches.
     */
    @Override
    public boolean support(TileType type) {
        // This is an exact match on the Vector constant; a null type gives false because equals is
        // called on the constant.
        return TileType.Vector.equals(type);
    }
}
