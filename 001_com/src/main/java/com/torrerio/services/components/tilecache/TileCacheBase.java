/*
 * Holds the state that the tile caches share: a process-wide tile source container, the tile
 * source this cache opened, and an initialized flag that is set once. init must succeed before any
 * method that calls insureInited. It asks the container for a tile source keyed by the source info
 * and this cache, and dispose hands the same source and owner back. The cache counts as available
 * when the opened source reports itself connected. clear and getTilesetInfos build on this by
 * picking the tilesets whose map metadata names a given map.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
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

/**
 * TileCache的基类
 */
public class TileCacheBase<T extends TileSourceInfo> {

    /**
     * Static, so every cache instance uses the one container from getInstance.
     */
    static final TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(TileCacheBase.class, resourceManager);

    protected TileSource<T> tilesource;
    /**
     * Becomes true only after a tile source was opened; from then on, init returns true without
     * reopening, even when given different source info.
     */
    private AtomicBoolean initialized;

    public TileCacheBase() {
        this.initialized = new AtomicBoolean(false);
    }

    /**
     * 初始化 TileSource
     */
    public boolean init(T tileSourceInfo) {
        // Null info is rejected before the flag check, even on a cache that is already
        // initialized.
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }

        if (initialized.get()) {
            return true;
        }
        TileSource<T> tileSource = openTileSource(tileSourceInfo);
        if (tileSource == null) {
            logger.debug("fail open tilesource " + tileSourceInfo.toString());
            // When the container yields no source, init returns false and leaves the flag unset,
            // so a later init can try again.
            return false;
        } else {
            tilesource = tileSource;
        }
        initialized.set(true);
        return true;

    }

    @SuppressWarnings("unchecked")
    TileSource<T> openTileSource(T tileSourceInfo) {
        // The unchecked cast assumes the container returns a source for the same info type T.
        return (TileSource<T>) tileSourceContainer.get(tileSourceInfo, this);
    }

    protected void insureInited() {
        if (!initialized.get()) {
            // Operations call this first so that they fail with IllegalArgumentException, rather
            // than touching a null tile source, before a successful init.
            throw new IllegalArgumentException("DefaultTileCache is  not initialized");
        }
    }

    /**
     * 释放操作
     */
    public void dispose() {
        // Hands back the same source and owner that init passed to the container.
        if (tilesource != null) {
            tileSourceContainer.remove(tilesource, this);
        }
    }

    /**
     * 清除瓦片缓存
     * 
     * @param mapName 清除与mapName关联的所有缓存配置。
     */
    public void clear(String mapName, Rectangle2D bounds) {
        insureInited();
        if (!isAvailable()) {
            return;
        }
        // Only the tilesets whose map metadata names mapName are cleared, each within the given
        // bounds; a null list ends the call with nothing cleared.
        TilesetInfo[] tilesetInfos = getTilesetInfos(mapName);
        if (tilesetInfos == null) {
            return;
        }

        for (TilesetInfo tilesetInfo : tilesetInfos) {
            // Passing false means the lookup reuses the tilesets just listed and does not create
            // new ones.
            Tileset tileset = tilesource.getTileset(tilesetInfo.metaData, false);
            tileset.clear(bounds);
        }

    }

    /**
     * 获取缓存的关联信息（如对应的map，传入的属性等）
     * 
     * @param mapName 地图名称
     * @return 数组可能为空数组（但不为null），如果底层缓存没有成功初始化则会返回null
     */
    public TilesetInfo[] getTilesetInfos(final String mapName) {
        insureInited();
        if (!isAvailable()) {
            return null;
        }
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
        // An empty array, not null, when no tileset matches.
        return infos.toArray(new TilesetInfo[infos.size()]);
    }

    /**
     * 返回是否可用。
     */
    public boolean isAvailable() {
        // False when init never opened a source; otherwise the source's own connection state
        // decides.
        return tilesource != null ? tilesource.isConnected() : false;
    }

}
