/*
 * Caches UTFGrid results as tiles. Metadata is built from the grid parameter alone, and the
 * tileset comes from the shared tile source, created only when storing. The tile is chosen from
 * the view bounds and a viewer rectangle built from the grid's width and height, with no tile
 * version. Reads report misses as an empty UTFGridTileInfo. The cache can also list the tilesets
 * whose map metadata names a given map, and dispose returns its tile source to the shared
 * container.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * UTFGrid缓存管理器默认实现
 *
 */
public class DefaultUTFGridTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements UTFGridTileCache<T> {

    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultUTFGridTileCache.class, resourceManager);

    @Override
    public void cacheUTFGrid(UTFGridParameter utfGridParameter, UTFGridResult utfGridResult) {
        insureInited();
        UTFGridTileset tileset = createTileset(utfGridParameter, true);
        // Reads build the viewer the same way from the grid's width and height, so a stored grid
        // and a later read of the same size and view bounds ask for the same tile.
        Rectangle viewer = new Rectangle(0, 0, utfGridParameter.getWidth(), utfGridParameter.getHeight());
        Tile tile = tileset.getMetaData().tile(utfGridParameter.getViewBounds(), viewer, null);
        // A null tile means this view has no slot in the tileset, and the grid is not stored.
        if (tile == null) {
            return;
        }
        try {
            UTFGridTileInfo tileInfo = new UTFGridTileInfo(tile, utfGridResult);
            tileset.put(tileInfo);
        } catch (PutTileFailedException e) {
            return;
        }
    }

    @Override
    public UTFGridTileInfo getUTFGridCache(UTFGridParameter utfGridParameter) {
        insureInited();
        // Passing false means reading never creates a tileset.
        UTFGridTileset tileset = createTileset(utfGridParameter, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return new UTFGridTileInfo();
        }

        Rectangle viewer = new Rectangle(0, 0, utfGridParameter.getWidth(), utfGridParameter.getHeight());
        Tile tile = tileset.getMetaData().tile(utfGridParameter.getViewBounds(), viewer, null);
        // Negative tile indices count as a miss just like a null tile; both give an empty
        // UTFGridTileInfo rather than null.
        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile is null,cache unavailable! mapParameter.bounds:" + utfGridParameter.getBounds() + ", MetaData.originalPoint:"
                    + tileset.getMetaData().originalPoint + ", MetaData.bounds"
                    + tileset.getMetaData().bounds);
            return new UTFGridTileInfo();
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
    public TilesetInfo[] getUTFGridTilesetInfos(final String mapName) {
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

    private UTFGridTileset createTileset(UTFGridParameter utfGridParameter, boolean createIfNecessary) {
        UTFGridMetaData gridMetaData = UTFGridMetaData.from(utfGridParameter);
        return (UTFGridTileset) tilesource.getTileset(gridMetaData, createIfNecessary);

    }
}
