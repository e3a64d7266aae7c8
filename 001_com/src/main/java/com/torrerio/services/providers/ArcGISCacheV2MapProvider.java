/*
 * Serves map tiles from an ArcGIS version-2 tile cache on disk, building on
 * ArcGISCacheProviderBase. getCacheReader creates the AGSCacheV2Reader and stores it in
 * cacheReader, which loadTileBytes reads from, so it must run before getTileImage is asked for
 * tiles. getTileImage turns a requested resolution into a cache level, fetches the tile at that
 * level by row and column, and falls back to a blank image of tile size when nothing is read. The
 * cache root is the folder holding the configured config file.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.AGSCacheReader;
import com.torrerio.services.components.commontypes.AGSCacheV2Reader;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class ArcGISCacheV2MapProvider extends ArcGISCacheProviderBase {

    private AGSCacheV2Reader cacheReader;

    public ArcGISCacheV2MapProvider(MapProviderSetting providerSetting) {
        super(providerSetting);
    }

    public ArcGISCacheV2MapProvider() {

    }


    @Override
    public AGSCacheReader getCacheReader(Path cacheRootPath, String[] items) {
        AGSCacheV2Reader agsCacheV2Reader = new AGSCacheV2Reader(cacheRootPath, items);
        if (agsCacheV2Reader instanceof AGSCacheV2Reader) {
            cacheReader = agsCacheV2Reader;
        }
        return agsCacheV2Reader;
    }


    @Override
    public Path getRootPath() {
        // A root path already held in the field wins; otherwise one is derived from the setting on
        // each call and is not stored.
        if (rootPath != null) {
            return rootPath;
        }

        ArcGISCacheMapProviderSetting agsCacheSetting = (ArcGISCacheMapProviderSetting) getMapProviderSetting();
        if (StringUtils.isBlank(agsCacheSetting.getConfigFile())) {
            return null;
        }
        // Backslashes become forward slashes before the parent folder is taken, so a config path
        // of a\b\conf.xml gives the root a/b.
        String configFile = Tool.getApplicationPath(agsCacheSetting.getConfigFile()).replaceAll("\\\\", "/");
        File file = new File(configFile);
        return Paths.get(file.getParent());
    }

    /**
     * 优先使用已有的mapName, 如果没有, 则使用ArcGISCacheMapProviderSetting
     * 中mapName的值, 再没有则使用缓存根目录的名称。
     */
    @Override
    public String getMapName() {
        if (StringUtils.isNoneBlank(mapName)) {
            return mapName;
        }

        ArcGISCacheMapProviderSetting setting = (ArcGISCacheMapProviderSetting) getMapProviderSetting();
        if (StringUtils.isNoneBlank(setting.getMapName())) {
            return setting.getMapName();
        }

        // This reads the rootPath field, not getRootPath(), so a root derived only from the config
        // file never supplies the map name.
        if (rootPath == null) {
            return "";
        }
        return rootPath.toFile().getName();
    }

    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter param) {

        int level;
        // A resolution the cache holds maps straight to a level; any other is first replaced by
        // the one getProximalResolution picks from the map's supported resolutions.
        if (isRemoteServiceCached(param.resolution)) {
            level = getLevel(param.resolution);
        } else {
            double proximalResolution = getProximalResolution(getSupportResolutions(param.mapName), param.resolution);
            level = getLevel(proximalResolution);
        }

        // The tile row is the y index and the column is the x index.
        byte[] tileBytes = loadTileBytes(level, param.y, param.x);
        if (tileBytes == null) {
            return TileTool
                    .getBlankImageByte("", tilePixWidth, tilePixHeight, param.outputOption.transparent);
        }
        return tileBytes;
    }

    /**
     * An IOException is logged and turned into null, which getTileImage answers with a blank tile.
     */
    private byte[] loadTileBytes(int level, int row, int col) {
        try {
            return this.cacheReader.getTileBytes(level, row, col);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }
}
