/*
 * Produces map images by way of a tile cache container. getMapImage returns null straight away
 * unless isCacheUsable accepts the request: caching must be on, the viewer must be a supported
 * square tile size, the output format must map to a tile format and the index bounds must be
 * valid. Only then does it render through renderMapImage. renderMapImage asks the
 * MapCacheProviderContainer built in the constructor for the tiles of the view and returns the
 * data of the tile nearest the view centre. A null result from getMapImage means the cache gave no
 * image. clearCache and destroy pass straight through to the same container.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Point2D;
import com.torrerio.data.processing.StorageType;
import com.torrerio.data.processing.Tile;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;

import org.slf4j.cal10n.LocLogger;

/**
 * MapCache V5 helper，通过地图缓存容器获取地图图片。
 */
class MapCacheV5HelperImpl implements MapCacheV5Helper {
    private static ResourceManager resourceManager = new ResourceManager("resource.MapCacheV5HelperResource");
    private static LocLogger logger = LogUtil.getLocLogger(MapCacheV5HelperImpl.class, resourceManager);

    // 内部缓存使用的图片类型
    private TileFormat tileFormat = TileFormat.PNG;

    /**
     * Every tile request, clear and close in this helper goes through this one container, and
     * destroy closes it.
     */
    private MapCacheProviderContainer providerContainer;

    /**
     * 
     * @param outputPath 输出目录，拼上 cache 作为缓存目录
     * @param isCompact  是否使用压缩型缓存存储结构
     * @param preferedPNGTypeStr  首选的 PNG 类型，为 PNG8 时使用 PNG8
     */
    public MapCacheV5HelperImpl(String outputPath, boolean isCompact, String preferedPNGTypeStr) {
        this(outputPath, isCompact, preferedPNGTypeStr, false);
    }

    /**
     * 
     * 
     * @param outputPath 输出目录，拼上 cache 作为缓存目录
     * @param isCompact 是否使用压缩型缓存存储结构
     * @param preferedPNGTypeStr 首选的 PNG 类型，为 PNG8 时使用 PNG8
     * @param ignoreHashcodeWhenUseCache   使用缓存时忽略地图哈希码
     */
    public MapCacheV5HelperImpl(String outputPath, boolean isCompact, String preferedPNGTypeStr, boolean ignoreHashcodeWhenUseCache) {
        // Only the value PNG8, ignoring case and surrounding blanks, switches to PNG8. For
        // example, " png8 " selects PNG8, while null or "PNG24" keeps PNG.
        if (preferedPNGTypeStr != null && "PNG8".equalsIgnoreCase(preferedPNGTypeStr.trim())) {
            this.tileFormat = TileFormat.PNG8;
        }
        // The cache root is the cache subdirectory of outputPath made absolute, so outputPath
        // "out" gives the working directory plus out/cache.
        String cacheRoot = new File(outputPath, "cache").getAbsolutePath();
        StorageType storageType = isCompact ? StorageType.Compact : StorageType.Original;

        this.providerContainer = new MapCacheProviderContainer(storageType, ignoreHashcodeWhenUseCache, cacheRoot);
    }

    /**
     * 从 MapCache V5 缓存中获取地图图片，不满足使用条件时返回 null
     */
    @Override
    public MapImage getMapImage(MapParameter mapParam, ImageOutputOption outputOption, Map mapObj, Rectangle2D indexBounds) {
        MapImage result = null;
        // mapParam.name is read for the log message, so mapParam must not be null even on this
        // path.
        if (mapObj == null) {
            logger.debug(resourceManager.getMessage(
                    UGCMapProviderResource.MAPCACHEV5HELPER_GETMAPIMAGE_MAPOBJ_NULL,
                    new Object[] { mapParam.name }));
            return result;
        }

        /* 是否可以使用 MapCache V5 出图 */
        if (isCacheUsable(mapParam.cacheEnabled, outputOption.format, mapParam.viewer, mapParam.viewBounds, indexBounds) == false) {
            /* 不使用 MapCache V5 则返回 null */
            return result;
        }

        /* 使用mapcache取缓存 */
        try {
            /* 出图期间禁用动态效果 */
            mapObj.setDisableDynamicEffect(true);

            // Dynamic effects are turned off only while rendering. The finally block sets the flag
            // back to false even when renderMapImage throws.
            result = renderMapImage(mapParam, outputOption, mapObj, indexBounds);
        } finally {
            mapObj.setDisableDynamicEffect(false);
        }
        return result;
    }

    /**
     * 获取地图图片
     * 
     */
    private MapImage renderMapImage(MapParameter mapParam, ImageOutputOption outputOption, Map mapObj, Rectangle2D indexBounds) {
        // The service rectangle is converted to the data-layer rectangle that both the container
        // and selectNearestTileData work with.
        com.torrerio.data.Rectangle2D mapViewBounds = CommontypesConversion.getUGORectangle2D(mapParam.viewBounds);

        // Both lookups already succeeded in isCacheUsable, so neither is null here. This local
        // tileFormat shadows the field and differs from it for GIF, JPG and JPG_PNG.
        TileSize tileSize = toTileSize(mapParam.viewer);
        TileFormat tileFormat = toTileFormat(outputOption.format);

        Tile[] tiles = providerContainer.getTiles2(mapObj, indexBounds, mapViewBounds, mapParam.scale, outputOption.transparent, tileSize,
                tileFormat, false);

        // No tiles means no image, and getMapImage passes the null on to its caller.
        if (tiles == null || tiles.length == 0) {
            return null;
        }

        byte[] data = selectNearestTileData(tiles, mapViewBounds);
        if (data == null || data.length == 0) {
            logger.debug("Tile.getData returns null:" + mapParam.viewBounds.toString() + "," + mapParam.scale);
            return null;
        }
        MapImage result = new MapImage();
        // The result carries a copy of the request's parameters.
        result.mapParam = new MapParameter(mapParam);
        result.imageData = data;
        return result;
    }

    /**
     * 从多张 tile 中选择一张，作为 mapViewer 的渲染结果数据返回
     *
     * 分别比较 tile 中心点与视图中心点在 x、y 方向上的距离，选择两个方向都不更远的 tile
     * 
     */
    private byte[] selectNearestTileData(Tile[] tiles, com.torrerio.data.Rectangle2D mapViewBounds) {
        // index starts at 0 and both distances start at Double.MAX_VALUE, so the first tile is
        // always taken. A later tile replaces it only if it is no farther on both axes, and ties
        // go to the later tile. Example: with the view centre at (0,0), tile A centred at (1,5)
        // and tile B at (2,1), B loses because dx 2 > 1, so A's data is returned. tiles must hold
        // at least one element.
        int index = 0;
        Point2D mapViewCenter = mapViewBounds.getCenter();
        double oldDx = Double.MAX_VALUE;
        double oldDy = Double.MAX_VALUE;
        double newDx;
        double newDy;
        for (int i = 0; i < tiles.length; i++) {
            Point2D tileCenter = tiles[i].getBounds().getCenter();
            newDx = Math.abs(tileCenter.getX() - mapViewCenter.getX());
            newDy = Math.abs(tileCenter.getY() - mapViewCenter.getY());

            if (newDx <= oldDx && newDy <= oldDy) {
                oldDx = newDx;
                oldDy = newDy;
                index = i;
            }
        }
        return tiles[index].getData();
    }

    /**
     * 判断地图是否可以使用 MapCache V5 出图
     */
    private boolean isCacheUsable(boolean mapcacheV5On, OutputFormat imgFormat, Rectangle viewer, Rectangle2D bounds, Rectangle2D indexBounds) {
        // The checks run from cheapest to most specific, and any failure makes getMapImage return
        // null.
        if (!mapcacheV5On) {
            return false;
        }

        // 必须是方形
        if (viewer.getHeight() != viewer.getWidth()) {
            return false;
        }

        // tile大小不支持
        TileSize tileSize = toTileSize(viewer);
        // The width must be 64, 128, 256, 512 or 1024. The square check above makes the height the
        // same.
        if (tileSize == null) {
            return false;
        }

        // 不支持的图片格式
        TileFormat tileFormat = toTileFormat(imgFormat);
        if (tileFormat == null) {
            return false;
        }

        // bounds here is the request's view bounds, checked against the index bounds and viewer
        // size.
        if (!UGCCacheToolImpl.isTileBoundsValid(indexBounds, bounds, viewer)) {
            return false;
        }

        return true;
    }

    /**
     * 按视图宽度取得内部 TileSize 枚举，不支持时返回 null
     */
    private TileSize toTileSize(Rectangle rect) {
        // Only the width is read, so callers check squareness first. For example, a width of 300
        // yields null.
        switch (rect.getWidth()) {
            case 64:
                return TileSize.SIZE64;
            case 128:
                return TileSize.SIZE128;
            case 256:
                return TileSize.SIZE256;
            case 512:
                return TileSize.SIZE512;
            case 1024:
                return TileSize.SIZE1024;

            default:
                return null;
        }
    }

    /**
     * 外部 OutputFormat 枚举类型转内部 TileFormat 枚举类型
     * 
     */
    private TileFormat toTileFormat(OutputFormat outputFormat) {
        // A missing format is treated like DEFAULT.
        if (outputFormat == null) {
            outputFormat = OutputFormat.DEFAULT;
        }

        switch (outputFormat) {
            case PNG:
            case DEFAULT:
                // PNG and DEFAULT both follow the PNG or PNG8 choice made in the constructor.
                return this.tileFormat;
            case GIF:
                return TileFormat.GIF;
            case JPG:
                return TileFormat.JPG;
            case JPG_PNG:
                return TileFormat.JPG_PNG;

            // Any other OutputFormat yields null, which makes isCacheUsable reject the request.
            default:
                return null;
        }
    }

    /**
     * 清除指定地图、指定范围的缓存
     * 
     */
    @Override
    public void clearCache(Rectangle2D viewBounds, Map mapObj, Rectangle2D indexBounds) {
        // Clearing is left entirely to the container, with the same arguments.
        providerContainer.clearCache(viewBounds, mapObj, indexBounds);
    }

    @Override
    public void destroy() {
        providerContainer.close();
    }
}
