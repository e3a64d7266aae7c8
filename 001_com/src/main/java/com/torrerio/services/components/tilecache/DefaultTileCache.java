/*
 * Caches rendered map images as tiles in a TileSource taken from the shared TileSourceContainer.
 * init must succeed first. cacheImage, getImageCache and getTilesetInfos call checkInitialized and
 * throw IllegalArgumentException otherwise, and clear does too through getTilesetInfos. Each read
 * or write turns the MapParameter and ImageOutputOption into MetaData, opens the matching Tileset
 * and asks its metadata which Tile covers the view bounds. It then reads or writes that tile's
 * bytes. Writes create a missing tileset and drop failed puts silently, while reads never create
 * one.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.cal10n.LocLogger;

public class DefaultTileCache<T extends TileSourceInfo> implements TileCache<T>{
 
    /**
     * init gets a TileSource from this container and dispose hands it back, passing this cache as
     * the second argument both times.
     */
    static final TileSourceContainer sourceContainer = TileSourceContainer
            .getInstance();
    static final ResourceManager resourceManager = new ResourceManager(
            "resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultTileCache.class, resourceManager);

    private TileSource<T> tileSource;
    /**
     * Set by the first successful init; later init calls see it and return at once.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * A missing tile or a PutTileFailedException drops the image without telling the caller.
     */
    @Override
    public void cacheImage(MapParameter mapParameter,
            ImageOutputOption imageOutputOption, byte[] cache) {
        checkInitialized();

        Tileset tileset = openTileset(mapParameter, imageOutputOption, true);

        Tile tile = tileset.getMetaData().tile(mapParameter.viewBounds,
                mapParameter.viewer, mapParameter.tileversion);
        if (tile == null) {
            return;
        }

        try {
            tileset.put(tile, cache);
        } catch (PutTileFailedException e) {
            // 忽略存瓦片失败
        }
    }

    /**
     * Returns null when no tileset exists for these parameters, or when the tile is null or has a
     * negative x or y. An IllegalArgumentException from the tileset is rethrown as MapException.
     */
    @Override
    public byte[] getImageCache(MapParameter mapParameter,
            ImageOutputOption imageOutputOption) throws MapException {
        checkInitialized();

        Tileset tileset = openTileset(mapParameter, imageOutputOption, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return null;
        }
        if (mapParameter.tileversion == null) {
            // 默认为最新的 version
            List<TileVersion> versions = tileset.getVersions();
            if (versions != null && versions.size() > 0) {
                // The chosen version is written back into mapParameter, so the caller's object is
                // changed.
                mapParameter.tileversion = versions.get(versions.size() - 1).name;
            }
        }
        Tile tile = tileset.getMetaData().tile(mapParameter.viewBounds,
                mapParameter.viewer, mapParameter.tileversion);

        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile 为 null 缓存不可用! mapParameter.bounds:"
                    + mapParameter.bounds + ", MetaData.originalPoint:"
                    + tileset.getMetaData().originalPoint + ", MetaData.bounds"
                    + tileset.getMetaData().bounds);
            return null;
        }

        logger.debug("DefaultTileCache.getImageCache tile is "
                + tile.toString());

        byte[] result = null;
        try {
            result = tileset.get(tile);
        } catch(IllegalArgumentException e) {
            throw new MapException(e.getMessage(), e);
        }
        return result;
    }
 
    /**
     * Clears the area in every tileset whose metadata names this map, reopening each with
     * createIfNotExist false.
     */
    @Override
    public void clear(String mapName, Rectangle2D bounds) {
        TilesetInfo[] tilesetInfoArr = getTilesetInfos(mapName);
        if (tilesetInfoArr == null) {
            return;
        }
        for (TilesetInfo tilesetInfo : tilesetInfoArr) {
            tileSource.getTileset(tilesetInfo.metaData, false).clear(bounds);
        }
    }

    private Tileset openTileset(MapParameter mapParameter,
            ImageOutputOption imageOutputOption, boolean createIfNotExist) {
        MetaData metaData = MetaData.from(mapParameter, imageOutputOption);
        return tileSource.getTileset(metaData, createIfNotExist);
    }

    /**
     * Returns null only when the source reports no tileset array; otherwise an array, empty when
     * nothing matches. Tilesets without metadata or map name are skipped.
     */
    @Override
    public TilesetInfo[] getTilesetInfos(final String mapName) {

        checkInitialized();

        Tileset[] tilesetArr = tileSource.getTilesets();
        if (tilesetArr == null) {
            return null;
        }

        final List<TilesetInfo> result = new ArrayList<TilesetInfo>();
        IterableUtil.iterate(tilesetArr, new IterableUtil.Visitor<Tileset>() {
            @Override
            public boolean visit(Tileset t) {
                MetaData metaData = t.getMetaData();
                List<TileVersion> versions = t.getVersions();
                if (metaData == null || metaData.mapName == null) {
                    return false;
                }
                if (metaData.mapName.equals(mapName)) {
                    TilesetInfo tilesetInfo = new TilesetInfo(
                            t.getName(), metaData, versions);
                    result.add(tilesetInfo);
                }
                return false;
            }
        });

        TilesetInfo[] tilesetInfoArr = result.toArray(new TilesetInfo[result
                .size()]);

        return tilesetInfoArr;
    }

    /**
     * A null argument throws. After a success, a later call returns true without opening another
     * source, even with different info. When the container gives no source, it returns false and
     * leaves the cache uninitialized.
     */
    @Override
    public boolean init(T tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        if (initialized.get()) {
            return true;
        }
        TileSource<T> tileSource = openTileSource(tileSourceInfo);

        if (tileSource == null) {
            logger.debug("fail open tilesource " + tileSourceInfo.toString());
            return false;
        } else {
            this.tileSource = tileSource;
        }

        this.initialized.set(true);
        return true;
    }

    TileSource<T> openTileSource(T tileSourceInfo) {
        return sourceContainer.get(tileSourceInfo, this);

    }

    /**
     * Returns the source to the container when one was opened; initialized stays true.
     */
    @Override
    public void dispose() {
        if (tileSource != null) {
            sourceContainer.remove(tileSource, this);
        }
    }

    void checkInitialized() {
        if (!initialized.get()) {
            throw new IllegalArgumentException("DefaultTileCache is  not initialized");
        }
    }

}
