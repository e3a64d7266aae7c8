/*
 * Keeps a concurrent map of UGC V5 tilesets keyed by each tileset's name. doConnect fills the map
 * from the config files found under the output directory and sets rootDir. refresh only runs once
 * the provider is connected and adds tilesets for newly found files; doDisConnect closes every
 * tileset and empties the map. getCompatibleTileset searches the current tilesets for one whose
 * metadata has the same tileset id and map status hash code.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;
import com.torrerio.services.tilesource.ugcv5.UGCV5Util;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * UGC5 缓存{@link Tileset}提供者。<br>
 * 负责创建{@link UGCV5Tileset}
 */
public class UGCV5TileSourceProvider extends AbstractTileSourceProvider<UGCV5TileSourceInfo> {
    private ConcurrentHashMap<String, UGCV5Tileset> tilesetsByName = new ConcurrentHashMap<String, UGCV5Tileset>();
    private File rootDir;

    @Override
    public Tileset<ImageMetaData, ImageTileInfo>[] getTilesets() {
        Collection<UGCV5Tileset> tilesets = tilesetsByName.values();
        UGCV5Tileset[] result = new UGCV5Tileset[tilesets.size()];
        tilesets.toArray(result);
        return result;
    }

    @Override
    public void refresh() {
        // 如果尚没有初始化成功，就忽略(什么也不做)
        if (!connected.get()) {
            return;
        }

        try {
            // The lock serializes refresh scans, and the finally block releases it even when
            // scanning or opening a config file throws.
            lock.lock();
            for (String infFile : UGCV5Util.scanConfigFiles(rootDir.getAbsolutePath())) {
                if (tilesetsByName.containsKey(infFile)) {
                    continue;
                }
                UGCV5Tileset tileset = createTileset(infFile);
                // Keyed by getName(), which is derived from the tileset id; an existing entry with the
                // same id is kept and the newly created tileset is closed.
                if (tilesetsByName.putIfAbsent(tileset.getName(), tileset) != null) {
                    tileset.close();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public Tileset<ImageMetaData, ImageTileInfo> getTileset(String name) {
        return tilesetsByName.get(name);
    }

    @Override
    protected boolean doConnect(UGCV5TileSourceInfo tilesourceInfo) {

        // The configured output path is resolved by Tool; an empty result makes the connection
        // fail before any tileset is loaded.
        String outputPath = Tool.getApplicationPath(tilesourceInfo.getOutputPath());

        // output 路径不存在
        if (StringUtils.isEmpty(outputPath)) {
            return false;
        }

        rootDir = new File(outputPath);

        for (String infFile : UGCV5Util.scanConfigFiles(outputPath)) {
            UGCV5Tileset tileset = createTileset(infFile);
            // Here put is used, so a later config file whose tileset has the same name replaces
            // the earlier one, whereas refresh keeps the existing entry.
            tilesetsByName.put(tileset.getName(), tileset);
        }

        return true;
    }

    // 根据配置文件创建缓存
    UGCV5Tileset createTileset(String infFile) {
        UGCV5Tileset tileset = new UGCV5Tileset();
        tileset.fromConfigFile(new File(infFile));
        return tileset;
    }

    @Override
    protected Tileset<ImageMetaData, ImageTileInfo> doCreateTileset(MetaData metaData) {
        if (!(metaData instanceof ImageMetaData)) {
            throw new IllegalArgumentException("V5 TileSource only support ImageMetaData");
        }
        // rootDir comes from doConnect; if it is null, the tileset constructor falls back to
        // user.dir/output/cache. The storage type comes from the tile source info.
        UGCV5Tileset tileset = new UGCV5Tileset((UGCV5MetaData) metaData, rootDir, getTilesourceInfo().getStorageType());
        // put replaces any entry that already has this name.
        tilesetsByName.put(tileset.getName(), tileset);
        return tileset;
    }

    @Override
    protected boolean doDisConnect() {
        Collection<UGCV5Tileset> tilesets = tilesetsByName.values();
		// 关闭所有缓存
        tilesets.forEach(tileset -> tileset.close());
        // The map is cleared only after every tileset has been closed; after close a tileset's
        // getName returns null.
        tilesetsByName.clear();
        rootDir = null;
        return true;
    }

    @Override
    protected Tileset<?, ?> getCompatibleTileset(MetaData metaData) {
        if (!(metaData instanceof UGCV5MetaData)) {
            return null;
        }

        UGCV5MetaData inputMetaData = (UGCV5MetaData) metaData;
        // getTilesets takes a snapshot array of the map's values, and the first tileset with
        // matching metadata wins. Each tileset's metadata is cast to UGCV5MetaData.
        for (Tileset tileset : getTilesets()) {
            if (tileset != null && isSameMetaData((UGCV5MetaData) tileset.getMetaData(), inputMetaData)) {
                return tileset;
            }
        }

        return null;
    }

    /**
     * Both the tileset id and mapStatusHashCode must be equal according to EqualsBuilder, which
     * treats two nulls as equal.
     */
    boolean isSameMetaData(UGCV5MetaData metaData1, UGCV5MetaData metaData2) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(metaData1.getTilesetId(), metaData2.getTilesetId());
        builder.append(metaData1.mapStatusHashCode, metaData2.mapStatusHashCode);
        return builder.isEquals();
    }
}
