/*
 * Reads tiles from an ArcGIS V1 cache, either exploded files or compact bundles, through
 * AGSCacheV1Reader, and keeps recent tile bytes in memory. getTileImage maps the requested
 * resolution to an LOD level. getCachedTileBytes looks up the tile key, and on a miss it reads the
 * stream that matches the storage format and image type, then stores the bytes. A missing tile
 * becomes a blank image. cacheV1Reader and metaData must be set by the base loadMetadata, through
 * getCacheReader, before any tile request.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.AGSCacheReader;
import com.torrerio.services.components.commontypes.AGSCacheV1Reader;
import com.torrerio.services.components.commontypes.StorageFormat;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.QueuedHashMap;
import com.torrerio.services.util.TileTool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class ArcGISCacheV1ProviderBase extends ArcGISCacheProviderBase {
    /**
     * Capacity handed to the QueuedHashMap that holds tile bytes.
     */
    private static final int CACHE_CAPACITY = 500;

    protected AGSCacheV1Reader cacheV1Reader;

    /**
     * 瓦片数据缓存，以瓦片的key为键
     */
    private final QueuedHashMap<String, byte[]> tileCache = new QueuedHashMap<String, byte[]>(CACHE_CAPACITY);

    public ArcGISCacheV1ProviderBase(MapProviderSetting mapProviderSetting) {
        super(mapProviderSetting);
    }

    public ArcGISCacheV1ProviderBase() {
        super();
    }

    @Override
    public AGSCacheReader getCacheReader(Path rootPath, String[] pathNames) {
        AGSCacheV1Reader arcGISCacheCompactTileProviderCacheReaderV1 = new AGSCacheV1Reader(rootPath, pathNames);
        if (arcGISCacheCompactTileProviderCacheReaderV1 instanceof AGSCacheV1Reader) {
            this.cacheV1Reader = arcGISCacheCompactTileProviderCacheReaderV1;
        }
        return arcGISCacheCompactTileProviderCacheReaderV1;
    }

    @Override
    public abstract Path getRootPath();

    @Override
    public abstract String getMapName();

    /**
     * 获取cache路径的相对路径,没有可不写或返回空数组
     */
    @Override
    protected String[] getDefaultCachePath() {
        // An empty array means the reader gets no relative cache path. ArcGISCacheMapProvider
        // overrides this with the folder name.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }


    @Override
    public void dispose() {
        super.dispose();
        // Drops all held tile bytes along with the base resources.
        this.tileCache.clear();
    }

    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter param) {
        // An exact LOD match gives its level directly. Otherwise the nearest supported resolution
        // is chosen first and its level is used.
        boolean exactlyMatch = isRemoteServiceCached(param.resolution);
        double[] resolutions = getSupportResolutions(param.mapName);
        int level;
        if (exactlyMatch) {
            // 完全匹配时获得精确指定等级
            level = getLevel(resolutions, param.resolution);
        } else {
            // 未命中切片级别时获取临近级别
            level = getLevel(resolutions, getProximalResolution(getSupportResolutions(param.mapName), param.resolution));
        }
        // param.y serves as the row and param.x as the column.
        byte[] result = getCachedTileBytes(level, param.y, param.x);
        if (result == null) {
            // A missing or unreadable tile becomes a blank tile of the cache's pixel size with the
            // requested transparency.
            result = TileTool.getBlankImageByte("", this.tilePixWidth, this.tilePixHeight, param.outputOption.transparent);
        }
        return result;
    }

    /**
     * 根据层级以及指定的行列号获取瓦片数据的数据流
     *
     */
    private InputStream getTileStream(int level, int row, int col) {
        // Exploded storage picks the file extension from the upper-cased tile format. MIXED is
        // checked before PNG, JPG and JPEG. JPEG tries ".jpeg" and then ".jpg". Compact storage,
        // and any other exploded format, goes to the compact reader.
        if (StorageFormat.esriMapCacheStorageModeExploded.equals(metaData.cacheStorageInfo.storageFormat)) {
            // 平铺切片
            String tileImageType = metaData.tileImageInfo.cacheTileFormat.toUpperCase();
            if (tileImageType.contains("MIXED")) {
                return getMixedTileStream(level, row, col);
            } else if (tileImageType.contains("PNG")) {
                return cacheV1Reader.getExplodedTileStream(level, row, col, "png");
            } else if (tileImageType.contains("JPG")) {
                return cacheV1Reader.getExplodedTileStream(level, row, col, "jpg");
            } else if (tileImageType.contains("JPEG")) {
                InputStream inJPEG = cacheV1Reader.getExplodedTileStream(level, row, col, "jpeg");
                return inJPEG == null ? cacheV1Reader.getExplodedTileStream(level, row, col, "jpg") : inJPEG;
            }
        }
        return getCompactTileStream(level, row, col);
    }

    protected InputStream getCompactTileStream(int level, int row, int col) {
        try {
            // packetSize from the metadata is passed to the compact reader. An I/O failure is
            // logged and gives null.
            return cacheV1Reader.getCompactTileStream(level, row, col, metaData.cacheStorageInfo.packetSize, true);
        } catch (IOException e) {
            LogUtil.logException(logger, e);
            return null;
        }
    }

    private InputStream getMixedTileStream(int level, int row, int col) {
        // Mixed caches try a jpg file first and fall back to png.
        InputStream inJPEG = cacheV1Reader.getExplodedTileStream(level, row, col, "jpg");
        return inJPEG == null ? cacheV1Reader.getExplodedTileStream(level, row, col, "png") : inJPEG;
    }

    /**
     * 通过级别以及指定的行列号等信息从缓存中或是瓦片数据文件中读取瓦片数据
     *
     */
    private byte[] getCachedTileBytes(int level, int row, int col) {

        // The key's extension is png when the format contains PNG and jpg otherwise, mixed
        // included. A blank key means no tile.
        String key = cacheV1Reader.getKeyByXYZ(level, row, col, this.metaData.tileImageInfo.cacheTileFormat.toUpperCase().contains("PNG") ? "png" : "jpg");

        if (StringUtils.isBlank(key)) {
            return null;
        }
        // Checked without the lock first, then again under it, so concurrent misses on one key
        // read the file only once. Cache misses wait for one another on the tileCache lock.
        byte[] tile = this.tileCache.get(key);
        if (tile != null) {
            return tile;
        } else {
            synchronized (this.tileCache) {
                byte[] result = this.tileCache.get(key);
                if (result == null) {
                    // 如果缓存中不存在此瓦片则需要从文件中获得
                    InputStream in = getTileStream(level, row, col); // 从文件读取数据
                    if (in == null) {
                        return null;
                    }
                    try {
                        // Read bytes are cached under the key. I/O and argument errors are logged
                        // and give null, and the finally block closes the stream on every path.
                        result = IOUtils.toByteArray(in);
                        if (result != null) {
                            this.tileCache.put(key, result); // 将读到的数据放入到缓存中
                        }
                        return result;
                    } catch (IOException e) {
                        LogUtil.logException(logger, e);
                    } catch (IllegalArgumentException e) {
                        LogUtil.logException(logger, e);
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                    return null;
                } else {
                    return result;
                }
            }
        }
    }

}
