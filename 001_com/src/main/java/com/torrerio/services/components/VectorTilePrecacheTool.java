/*
 * Generates vector tiles for every grid cell of a cache layout that falls inside given bounds and
 * stores them in an SVTiles tile cache. putTiles converts the requested bounds into a column and
 * row range using the layout's origin and tile size. For each cell it asks the lazily created map
 * for a vector tile and hands any tile with recordsets to the cache. The map is built once per
 * instance and reused across putTiles calls, while the tile cache is replaced on every call.
 * dispose releases both, and a later putTiles builds them again.
 */
package com.torrerio.services.components;

import com.torrerio.data.Rectangle2D;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.tilecache.DefaultVectorTileCacheFactory;
import com.torrerio.services.components.tilecache.VectorTileCache;
import com.torrerio.services.components.tilecache.VectorTileCacheFactory;
import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.VectorTileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * Pre-caches the vector tiles of a map that fall within given bounds.
 */
public class VectorTilePrecacheTool {

    private BuildConfig buildConfig = null;

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.precache.PreCacheResource");
    private static LocLogger logger = LogUtil.getLocLogger(
            VectorTilePrecacheTool.class, resourceManager);
    private MapImpl mapImpl = null;
    private VectorTileCache<TileSourceInfo> tileCache = null;

    public VectorTilePrecacheTool(BuildConfig configInfo) {
        this.buildConfig = configInfo;
    }

    /**
     * Builds the map only on the first call, from the workspace path in buildConfig and a fixed
     * relative output path, then returns the same instance until dispose clears it.
     */
    private Map getOrCreateMap() {
        if (mapImpl == null) {
            UGCMapProviderSetting providerSetting =
                    new UGCMapProviderSetting();
            providerSetting.setWorkspacePath(buildConfig.workspacePath);
            String OUTPUTPATH = "./output/";
            providerSetting.setOutputPath(OUTPUTPATH);
            providerSetting.setOutputSite("http://localhost");
            List providerSettings =
                    new ArrayList();
            providerSettings.add(providerSetting);
            MapConfig config = new MapConfig();
            config.setOutputPath(OUTPUTPATH);
            config.setUseVectorTileCache(false);
            MapContext context = new MapContext();
            context.setConfig(config);
            context.setMapProviderSettings(providerSettings);
            mapImpl = new MapImpl(context);
            mapImpl.setComponentContext(context);
        }
        return mapImpl;
    }

    public void putTiles(Rectangle2D bounds, SimpleCacheBuildConfig cacheConfig) {
        Map map = getOrCreateMap();
        MapParameter mapParameters = null;
        try {
            mapParameters = map.getMapParameter(buildConfig.mapName);
        } catch (MapException e) {
            logger.error(Tool.getExceptionMsg(
                    resourceManager.getMessage("GET_MAPPARAMETER_FAILED"), e));
        }
        // A failed or empty parameter lookup ends the call before any tile cache is created, so
        // nothing is written.
        if(mapParameters == null) {
            return;
        }

        String iserverPropertyPath = null;
        try {
            iserverPropertyPath = Tool.getIserverHome();
        } catch (Exception exp) {
            // fall back to the current directory
        }
        // When the home lookup throws or returns null, destPath stays the empty path and cachePath
        // is built from that.
        File destPath = new File("");
        if (iserverPropertyPath != null) {
            destPath = new File(iserverPropertyPath);
        }
        File cachePath = new File(destPath, "output/sqlite");

        SVTilesTileSourceInfo tileSourceInfo = new SVTilesTileSourceInfo();
        tileSourceInfo.setOutputPath(cachePath.getAbsolutePath());
        VectorTileCacheFactory tileCacheFactory = new DefaultVectorTileCacheFactory();
        // A new tile cache is created on each call, and the previous one is released first.
        if (tileCache != null) {
            tileCache.dispose();
        }
        tileCache = tileCacheFactory.newInstance(tileSourceInfo);
        // If the factory gives no cache, the call ends, and tileCache stays null until the next
        // putTiles.
        if (tileCache == null) {
            logger.error(resourceManager.getMessage("INIT_TILECACHE_FAILED"));
            return;
        }

        // Both corners go through the same rounding, so the column and row range is half-open. For
        // example, with origin x 0, tile width 10, left 4 and right 34, the columns are
        // round(0.4)=0 to round(3.4)=3, and tiles 0, 1 and 2 are built.
        long[] lTileIndex = computeTileIndex(cacheConfig.indexBounds.leftBottom.x,
                cacheConfig.indexBounds.rightTop.y, bounds.getLeft(), bounds.getTop(),
                cacheConfig.tileBoundsWidth, cacheConfig.tileBoundsHeight);
        long[] rTileIndex = computeTileIndex(cacheConfig.indexBounds.leftBottom.x,
                cacheConfig.indexBounds.rightTop.y, bounds.getRight(), bounds.getBottom(),
                cacheConfig.tileBoundsWidth, cacheConfig.tileBoundsHeight);

        long leftIndexX = lTileIndex[0];
        long leftIndexY = lTileIndex[1];
        long rightIndexX = rTileIndex[0];
        long rightIndexY = rTileIndex[1];

        // Row indices grow downward from the layout's top edge, so tileY 0 is the top row.
        for (long tileX = leftIndexX; tileX < rightIndexX; tileX++) {
            for (long tileY = leftIndexY; tileY < rightIndexY; tileY++) {

                // The cell's left and top edges follow from its indices. With origin (0, 100),
                // width 10, height 10 and cell (2, 1), left is 20 and top is 90, and the view
                // bounds run from (20, 80) to (30, 90).
                double left = cacheConfig.indexBounds.leftBottom.x + (tileX * cacheConfig.tileBoundsWidth.doubleValue());
                double top = cacheConfig.indexBounds.rightTop.y - (tileY * cacheConfig.tileBoundsHeight.doubleValue());

                VectorTileParameter vecParam = new VectorTileParameter();
                vecParam.cacheEnabled = false;
                vecParam.originPoint = new Point2D(cacheConfig.indexBounds.getLeft(), cacheConfig.indexBounds.getTop());
                vecParam.prjCoordSys = mapParameters.prjCoordSys;
                // The same scale is recomputed for every tile, from the configured scale alone.
                vecParam.scale = getViewScale(cacheConfig);

                vecParam.viewer = new Rectangle(0, 0, cacheConfig.size.getWidth(), cacheConfig.size.getHeight());
                vecParam.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(left,
                        top - cacheConfig.tileBoundsHeight.doubleValue(),
                        left + cacheConfig.tileBoundsWidth.doubleValue(),
                        top);
                vecParam.bounds = cacheConfig.indexBounds;
                vecParam.name = buildConfig.mapName;
                String expands = VectorTileUtil.getDefaultExpands(mapParameters, cacheConfig.size.getWidth());

                vecParam.expands = expands;
                // The layer set is chosen from the map parameters, the expands value and the
                // larger side of the tile's pixel size.
                vecParam.layers = VectorTileUtil.getVectorLayers(
                        mapParameters,
                        expands,
                        Math.max(cacheConfig.size.getWidth(), cacheConfig.size.getHeight())
                );
                vecParam.returnAttributes = true;

                VectorTileData vectorTile = null;
                // A map exception only logs a warning, and the loop goes on to the next cell.
                try {
                    vectorTile = map.getVectorTile(vecParam);
                } catch (MapException e) {
                    logger.warn(resourceManager.getMessage("VectorTilePrecacheTool.MapException"), e);
                }
                // Tiles with no recordsets are not cached.
                if (vectorTile != null && vectorTile.recordsets != null) {
                    tileCache.cacheVector(vecParam, vectorTile);
                }
            }
        }
    }

    /**
     * 销毁
     */
    public void dispose() {
        // Clearing both fields after release lets a later putTiles build a new map and a new cache
        // instead of using the released ones.
        if (mapImpl != null) {
            mapImpl.dispose();

        }
        mapImpl = null;
        if (tileCache != null) {
            tileCache.dispose();
        }
        tileCache = null;
    }

    /**
     * Returns the reciprocal of the configured scale, so a configured 5000 gives 0.0002.
     */
    private double getViewScale(SimpleCacheBuildConfig cacheConfig) {
        double inverse = 1.0 / cacheConfig.scale;
        return inverse;
    }

    /**
     * Each index is the distance from the origin divided by the tile size and rounded to the
     * nearest whole tile. x is measured rightward from xOrigin and y downward from yOrigin, and
     * the result is {column, row}.
     */
    private long[] computeTileIndex(double xOrigin, double yOrigin, double x, double y,
                                    BigDecimal tileBoundsWidth, BigDecimal tileBoundsHeight) {
        long offsetx = Math.round(LargeDouble.sub(x, xOrigin) / tileBoundsWidth.doubleValue());
        long offsety = Math.round(LargeDouble.sub(yOrigin, y) / tileBoundsHeight.doubleValue());

        return new long[]{offsetx, offsety};
    }
}
