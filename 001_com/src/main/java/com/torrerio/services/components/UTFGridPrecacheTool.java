/*
 * Writes UTFGrid tiles for a rectangle that the image cache builder has just rendered. Its first
 * putTiles call lazily creates a MapImpl over the configured workspace. Each call replaces the
 * tile cache, finds the tile index range the rectangle covers relative to the config's index
 * origin, requests one UTFGrid per tile for a single layer, and stores every non-null result. The
 * constructor's BuildConfig supplies map name, layer, pixel cell and workspace, while each call's
 * SimpleCacheBuildConfig supplies tile geometry, size and scale. dispose releases both the map and
 * the cache.
 */
package com.torrerio.services.components;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Rectangle2D;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.tilecache.DefaultUTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.UTFGridTileCache;
import com.torrerio.services.components.tilecache.UTFGridTileCacheFactory;
import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * UTFGrid预制工具
 */
public class UTFGridPrecacheTool {

    private BuildConfig config = null;
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            UTFGridPrecacheTool.messageConveyor);
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.precache.PreCacheResource");
    private static LocLogger logger = LogUtil.getLocLogger(UTFGridPrecacheTool.class,
            UTFGridPrecacheTool.resourceManager);

    /**
     * Built on the first putTiles call and kept until dispose.
     */
    private MapImpl mapImpl = null;
    /**
     * Replaced on every putTiles call; the previous instance is disposed first.
     */
    private UTFGridTileCache<TileSourceInfo> tileCache = null;

    public UTFGridPrecacheTool(BuildConfig configInfo) {
        this.config = configInfo;
    }

    private Map getMapImpl() {
        if (mapImpl == null) {
            UGCMapProviderSetting providerSetting = new UGCMapProviderSetting();
            providerSetting.setWorkspacePath(config.workspacePath);
            // Output path and site are fixed values for this internal map instance.
            String ouputPath = "./output/";
            providerSetting.setOutputPath(ouputPath);
            providerSetting.setOutputSite("http://localhost");
            List<MapProviderSetting> providerList = new ArrayList<>();
            providerList.add(providerSetting);

            MapConfig mapConfig = new MapConfig();
            mapConfig.setOutputPath(ouputPath);
            // The map's own UTFGrid cache is turned off; results are written to tileCache by
            // putTiles instead.
            mapConfig.setUseUTFGridCache(false);

            MapContext context = new MapContext();
            context.setConfig(mapConfig);
            context.setMapProviderSettings(providerList);
            mapImpl = new MapImpl(context);
            mapImpl.setComponentContext(context);
        }
        return mapImpl;
    }

    public void putTiles(Rectangle2D ugoRect2D, SimpleCacheBuildConfig cacheBuilderConfig)
            throws MapException {
        Map map = this.getMapImpl();
        // Its bounds and coordinate system are copied into every tile request below.
        MapParameter mapParam = map.getMapParameter(this.config.mapName);
        // 根据ugoRect2D，计算出大致需要瓦块的范围，然后调用getUTFGrid方法获得UTFGrid数据
        File homeDir = null;
        try {
            homeDir = new File(Tool.getIserverHome());
        } catch (Exception e) {
            // If the home directory cannot be resolved, the cache directory is resolved from an
            // empty parent path instead.
            homeDir = new File("");
        }
        File cacheDir = new File(homeDir, "output/sqlite");

        UTFGridTileSourceInfo tileSourceInfo = new UTFGridTileSourceInfo();
        tileSourceInfo.setOutputPath(cacheDir.getAbsolutePath());
        // A new tile cache is created on each call, and the previous one is released first.
        if (tileCache != null) {
            tileCache.dispose();
        }
        tileCache = ((UTFGridTileCacheFactory) new DefaultUTFGridTileCacheFactory()).newInstance(tileSourceInfo);
        // Without a cache the call logs an error and writes nothing; it does not throw.
        if (tileCache == null) {
            logger.error(resourceManager.getMessage("INIT_TILECACHE_FAILED"));
            return;
        }
        // The top-left corner gives the first index and the bottom-right corner an exclusive upper
        // index. Example: origin (0, 1000), tiles 100 × 100, rectangle left 200, top 800, right
        // 500, bottom 500. That gives min (2, 2) and max (5, 5), so 3 × 3 = 9 tiles.
        long[] minIndex = this.computeTileIndexRange(
                cacheBuilderConfig.indexBounds.leftBottom.x,
                cacheBuilderConfig.indexBounds.rightTop.y, ugoRect2D.getLeft(),
                ugoRect2D.getTop(), cacheBuilderConfig.tileBoundsWidth,
                cacheBuilderConfig.tileBoundsHeight);
        long[] maxIndex = this.computeTileIndexRange(cacheBuilderConfig.indexBounds.leftBottom.x,
                cacheBuilderConfig.indexBounds.rightTop.y, ugoRect2D.getRight(),
                ugoRect2D.getBottom(), cacheBuilderConfig.tileBoundsWidth,
                cacheBuilderConfig.tileBoundsHeight);

        long minX = minIndex[0];
        long minY = minIndex[1];
        long maxX = maxIndex[0];
        long maxY = maxIndex[1];
        // i counts columns to the right of the origin and j counts rows downward from it, which is
        // why top subtracts.
        for (long i = minX; i < maxX; i++) {
            for (long j = minY; j < maxY; j++) {
                double left = cacheBuilderConfig.indexBounds.leftBottom.x
                        + cacheBuilderConfig.tileBoundsWidth.doubleValue() * i;
                double top = cacheBuilderConfig.indexBounds.rightTop.y
                        - cacheBuilderConfig.tileBoundsHeight.doubleValue() * j;
                UTFGridParameter utfGridParam = new UTFGridParameter();
                utfGridParam.setBounds(mapParam.bounds);
                utfGridParam.setCacheEnable(true);
                com.torrerio.services.components.commontypes.Rectangle2D viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                        left, top - cacheBuilderConfig.tileBoundsHeight.doubleValue(), left
                                + cacheBuilderConfig.tileBoundsWidth.doubleValue(), top);
                utfGridParam.setCenter(viewBounds.center());
                utfGridParam.setHeight(cacheBuilderConfig.size.getHeight());
                utfGridParam.setOrigin(new Point2D(
                        cacheBuilderConfig.indexBounds.getLeft(),
                        cacheBuilderConfig.indexBounds.getTop()));
                // Uses the same 1 / scale value that configureBuilder sets as the builder's output
                // scale.
                utfGridParam.setScale(this.getInverseScale(cacheBuilderConfig));
                utfGridParam.setViewBounds(viewBounds);
                utfGridParam.setWidth(cacheBuilderConfig.size.getWidth());
                utfGridParam.setMapName(this.config.mapName);
                utfGridParam.setPixCell(this.config.pixCell);
                utfGridParam.setPrjCoordSys(mapParam.prjCoordSys);
                // Exactly one layer is queried, with no attribute filter.
                String[] layerNames = new String[1];
                layerNames[0] = this.config.gridLayerName;
                QueryParameterSet queryParameterSet = this.buildQueryParameterSet(layerNames, null);
                utfGridParam.setQueryParameterSet(queryParameterSet);
                UTFGridResult result = null;
                try {
                    result = map.getUTFGrid(utfGridParam);
                } catch (MapException exp) {
                    logger.warn(resourceManager.getMessage("UTFGridPrecacheTool.MapException"), exp);
                }
                if (result != null) {
                    this.tileCache.cacheUTFGrid(utfGridParam, result);
                }
            }

        }
    }

    public void dispose() {
        // Both references are cleared, so later calls do nothing more, and the next putTiles
        // rebuilds the map.
        if (mapImpl != null) {
            mapImpl.dispose();
        }
        mapImpl = null;
        if (tileCache != null) {
            tileCache.dispose();
        }
        tileCache = null;
    }

    private QueryParameterSet buildQueryParameterSet(String[] dataSetNames, String[] attributeFilters) {
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        // Null or empty names give an empty set whose queryParams is left unset.
        if (ArrayUtils.isEmpty(dataSetNames)) {
            return queryParameterSet;
        }
        int length = dataSetNames.length;
        QueryParameter[] queryParams = new QueryParameter[length];

        for (int i = 0; i < length; i++) {
            QueryParameter queryParamTmp = new QueryParameter();
            queryParamTmp.name = dataSetNames[i];
            if (!ArrayUtils.isEmpty(attributeFilters)) {
                // Filters are matched to names by position when any are given.
                queryParamTmp.attributeFilter = attributeFilters[i];
            }
            queryParams[i] = queryParamTmp;
        }

        queryParameterSet.queryParams = queryParams;
        return queryParameterSet;
    }

    private double getInverseScale(SimpleCacheBuildConfig ugoConfig) {
        // With a double scale of 0 this yields Infinity rather than throwing.
        return 1 / ugoConfig.scale;
    }

    private long[] computeTileIndexRange(double leftBottomX, double rightTopY, double left,
            double top, BigDecimal boundsWidth, BigDecimal boundsHeight) {
        // Each index is rounded to the nearest whole tile, not floored. For example, an offset of
        // 249 with tile width 100 gives 2, and 250 gives 3.
        long minX = Math.round(LargeDouble.sub(left, leftBottomX) / boundsWidth.doubleValue());
        long minY = Math.round(LargeDouble.sub(rightTopY, top) / boundsHeight.doubleValue());
        return new long[]{minX, minY};
    }

}
