/*
 * Renders map tiles for a rectangular region and writes their image bytes into a tile cache
 * created under an output directory. getInstance first rebuilds the shared static map settings
 * from the task's BuildConfig through initMapSetting. It then reuses one instance per key, built
 * from the map name, a hash of the map state, the tile size, the format and transparency. Each
 * instance copies the static settings when it is constructed, so a later initMapSetting call for
 * another config does not change what its putTiles renders. putTiles computes a tile index range,
 * renders each tile through a UGCMapProvider and caches the bytes; dispose releases the cache.
 */
package com.torrerio.services.components;

import com.torrerio.data.Rectangle2D;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.tilecache.DefaultImageTileCacheFactory;
import com.torrerio.services.components.tilecache.ImageTileCache;
import com.torrerio.services.components.tilecache.ImageTileCacheFactory;
import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.precache.commontypes.TileType;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public final class PrecacheToMBTilesTool {

    /**
     * Shared by all instances and overwritten by every initMapSetting call. Each instance keeps
     * its own copies for its putTiles.
     */
    private static volatile UGCMapProviderSetting mapProviderSetting = null;
    /**
     * Holds the parameter read by the most recent initMapSetting call; getInstance hashes it into
     * the instance key right after refreshing it.
     */
    private static volatile MapParameter mapParameter = null;
    /**
     * Maps the keys built in getInstance to their instances; getInstance reads and writes it under
     * the class lock.
     */
    private static java.util.Map<String, PrecacheToMBTilesTool> instances = new HashMap<String, PrecacheToMBTilesTool>();
    // 是否逐一产生瓦片图片
    private static boolean generateImage = true;
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.precache.PreCacheResource");
    private static final LocLogger logger = LogUtil.getLocLogger(PrecacheToMBTilesTool.class, resourceManager);

    private TaskControl.TaskWithRuningInfo task = null;
    private String cacheKey;
    /**
     * Resolved against the directory from Tool.getIserverHome, or against an empty path if that
     * call throws.
     */
    private String outputDir = "output/sqlite";
    private File outputFile = null;
    /**
     * Replaced on every putTiles call, and the previous cache is disposed first.
     */
    private ImageTileCache<TileSourceInfo> tileCache = null;
    /**
     * Per-instance snapshot of the static mapParameter; each tile works on its own copy of it.
     */
    private MapParameter taskMapParameter = null;
    private UGCMapProviderSetting taskMapProviderSetting = null;

    /**
     * initMapSetting must run before the two copies below, so they capture settings for this
     * task's config rather than whatever another call left behind.
     */
    private PrecacheToMBTilesTool(final TaskControl.TaskWithRuningInfo task) {
        initMapSetting(task.info.config);
        this.taskMapParameter = mapParameter;
        this.taskMapProviderSetting = mapProviderSetting;
        this.setTask(task);
    }

    /**
     * Settings are refreshed before the lookup because the key depends on the map parameter that
     * initMapSetting reads.
     */
    public static synchronized PrecacheToMBTilesTool getInstance(TaskControl.TaskWithRuningInfo taskWithRuningInfo) {
        BuildConfig config = taskWithRuningInfo.info.config;
        initMapSetting(config);
        String identifyStr = String
                .valueOf(mapParameter.toMapStatusHashCode());
        // For example, map "World", state hash 12345, a 256x256 size, a format whose toString is
        // PNG and transparent=true give "World_12345_256X256_PNG_T.mbtiles".
        String key = String.format("%s_%s_%dX%d_%s%s.mbtiles", config.mapName, identifyStr, config.size.getWidth(),
                config.size.getHeight(), config.format.toString(), config.transparent ? "_T" : "");
        PrecacheToMBTilesTool instance = instances.get(key);
        if (instance == null) {
            instance = new PrecacheToMBTilesTool(taskWithRuningInfo);
            instances.put(key, instance);
        }
        // A reused instance is also pointed at the new task, whose config then drives computeScale
        // and createImageOutputOption.
        instance.setTask(taskWithRuningInfo);
        return instance;
    }

    /**
     * Stores the task whose config later supplies the cache version, tile type, transparency and
     * format.
     */
    public void setTask(TaskControl.TaskWithRuningInfo taskWithRuningInfo) {
        TaskControl.TaskWithRuningInfo oldTaskWithRuningInfo = this.task;
        this.task = taskWithRuningInfo;
        if (oldTaskWithRuningInfo != null
                && taskWithRuningInfo.info.config
                .equals(oldTaskWithRuningInfo.info.config)) {
            return;
        }
    }

    /**
     * Opens the workspace through a temporary MapImpl just to read the map parameter, then
     * disposes it. On MapException the error is logged and an IllegalStateException is
     * thrown.
     */
    public static void initMapSetting(final BuildConfig config) {
        generateImage = config.isGenerateImage;
        mapProviderSetting = new UGCMapProviderSetting();
        mapProviderSetting.setWorkspacePath(config.workspacePath);
        // Output path and site are fixed here, not taken from the config.
        mapProviderSetting.setOutputPath("../webapp/output/");
        mapProviderSetting.setOutputSite("http://localhost");
        List picProviderSettings = new ArrayList<>();
        picProviderSettings.add(mapProviderSetting);
        MapContext context = new MapContext();
        context.setMapProviderSettings(picProviderSettings);
        // This MapImpl is only used to read the map parameter; the finally block disposes it on
        // success and on failure.
        MapImpl mapImpl = new MapImpl(context);
        try {
            mapParameter = mapImpl.getMapParameter(config.mapName);
        } catch (MapException e) {
            logger.error(Tool.getExceptionMsg(
                    resourceManager.getMessage("GET_MAPPARAMETER_FAILED"), e));
            throw new IllegalStateException(e);
        } finally {
            mapImpl.dispose();
        }
    }

    /**
     * The bound is in map coordinates; the config supplies the grid origin (left of indexBounds,
     * top of indexBounds) and the span of one tile.
     */
    public void putTiles(final Rectangle2D bound,final SimpleCacheBuildConfig config) {
        final UGCMapProviderSetting mapProviderSetting1 = new UGCMapProviderSetting(
                taskMapProviderSetting);
        // A VERSION_31 or VERSION_40 value gets its own string; any other value, including
        // VERSION_50, becomes "5.0".
        switch (config.cacheVersion) {
            case VERSION_31:
                mapProviderSetting1.setCacheVersion("3.1");
                break;
            case VERSION_40:
                mapProviderSetting1.setCacheVersion("4.0");
                break;
            case VERSION_50:
            default:
                mapProviderSetting1.setCacheVersion("5.0");
                break;
        }
        SMTilesTileSourceInfo info = new SMTilesTileSourceInfo();
        File file = null;
        try {
            // If the home directory cannot be obtained, the output directory resolves from an
            // empty path instead.
            file = new File(Tool.getIserverHome());
        } catch (Exception e) {
            LogUtil.logException(logger, e);
            file = new File("");
        }
        outputFile = new File(file, outputDir);
        ImageTileCacheFactory factory = new DefaultImageTileCacheFactory();
        info.setOutputPath(outputFile.getAbsolutePath());
        // The previous cache is disposed before a new one is created, so repeated putTiles calls
        // do not keep old caches open.
        if (tileCache != null) {
            tileCache.dispose();
        }
        tileCache = factory.newInstance(info);
        // Without a cache, no tile is rendered at all.
        if (tileCache == null) {
            logger.error(resourceManager.getMessage("INIT_TILECACHE_FAILED"));
            return;
        }
        UGCMapProviderSetting tempSetting = new UGCMapProviderSetting(
                mapProviderSetting1);
        UGCMapProvider provider = new UGCMapProvider(tempSetting);

        // Both corners are converted to tile indices. With origin x -180, top 90 and a tile width
        // of 45, bound left -90 gives column (−90+180)/45 = 2 and bound right 0 gives column 4.
        long[] startTileIndex = computeTileIndex(
                config.indexBounds.leftBottom.x,
                config.indexBounds.rightTop.y, bound.getLeft(),
                bound.getTop(), config.tileBoundsWidth, config.tileBoundsHeight);
        long[] endTileIndex = computeTileIndex(config.indexBounds.leftBottom.x,
                config.indexBounds.rightTop.y, bound.getRight(),
                bound.getBottom(), config.tileBoundsWidth, config.tileBoundsHeight);

        long startX = startTileIndex[0];
        long startY = startTileIndex[1];
        long endX = endTileIndex[0];
        long endY = endTileIndex[1];
        // The end index is exclusive, so the example above renders columns 2 and 3. Rounding in
        // computeTileIndex moves a partial tile to the nearest whole index.
        for (long i = startX; i < endX; i++) {
            for (long j = startY; j < endY; j++) {
                // A fresh copy per tile keeps one tile's scale and bounds from leaking into the
                // next.
                MapParameter parameter = new MapParameter(taskMapParameter);
                parameter.scale = computeScale(config);
                parameter.viewer = new Rectangle(0, 0, config.size.getWidth(),
                        config.size.getHeight());
                // The tile's box runs from tileLeft to tileLeft+width and from tileTop−height to
                // tileTop; for column 2 in the example it spans x −90 to −45.
                double tileLeft = config.indexBounds.leftBottom.x
                        + config.tileBoundsWidth.doubleValue() * i;
                double tileTop = config.indexBounds.rightTop.y
                        - config.tileBoundsHeight.doubleValue() * j;
                parameter.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                        tileLeft,
                        tileTop
                                - config.tileBoundsHeight.doubleValue(),
                        tileLeft
                                + config.tileBoundsWidth.doubleValue(),
                        tileTop);
                parameter.rectifyType = RectifyType.BYVIEWBOUNDS;
                parameter.returnImage = true;
                if (generateImage) {
                    parameter.returnType = ReturnType.BINARY;
                } else {
                    parameter.returnType = ReturnType.BUFFEREDIMAGE;
                }
                ImageOutputOption option = createImageOutputOption();
                MapImage tMapImage = provider.getMapImage(parameter, option);
                // When the provider returns an image object, it is encoded with ImageIO under the
                // format's name, replacing imageData. An IOException is only logged.
                if (tMapImage != null && tMapImage.image != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(tMapImage.image, option.format.name(),
                                out);
                        tMapImage.imageData = out.toByteArray();
                    } catch (IOException e) {
                        LogUtil.logException(logger, e);
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                }

                // Tiles with null or empty data are skipped silently.
                if (tMapImage != null && tMapImage.imageData != null
                        && tMapImage.imageData.length > 0) {
                    try {
                        tileCache.cacheImage(parameter,
                                createImageOutputOption(), tMapImage.imageData);
                    } catch (MapException e) {
                        // 出错不影响后续的切片，只打印一条warn
                        logger.warn(
                                resourceManager
                                        .getMessage("MapImpl.getByteDataFromMBTiles.failed"),
                                e);
                    }
                }
            }
        }
        provider.dispose();
    }

    /**
     * Only VERSION_50 with GLOBAL tiles derives the scale by rectifying a copy of the map
     * parameter to one tile's extent (0, 0, width, height) at the configured pixel size. Every
     * other case returns the reciprocal of config.scale, for example 1/1000000 = 0.000001. The
     * branch test reads the task's config, while the sizes come from the argument.
     */
    private double computeScale(SimpleCacheBuildConfig config) {
        if (task.info.config.cacheVersion.equals(CacheVersion.VERSION_50)
                && task.info.config.tileType.equals(TileType.GLOBAL)) {
            MapParameter newParameter = new MapParameter(taskMapParameter);
            newParameter.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                    0, 0, config.tileBoundsWidth.doubleValue(), config.tileBoundsHeight.doubleValue());
            newParameter.viewer = new Rectangle(config
                    .size);
            newParameter.rectify(taskMapParameter, RectifyType.BYVIEWBOUNDS);
            return newParameter.scale;
        }
        return 1 / config.scale;
    }

    /**
     * Transparency and format come from the task's config, not from the SimpleCacheBuildConfig
     * passed to putTiles.
     */
    private ImageOutputOption createImageOutputOption() {
        ImageOutputOption imageOutputOption = new ImageOutputOption();
        imageOutputOption.transparent = task.info.config.transparent;
        imageOutputOption.format = task.info.config.format;
        return imageOutputOption;
    }

    /**
     * Column counts rightward from the origin x and row counts downward from the origin y, each
     * divided by the tile span and rounded to the nearest long.
     */
    private static long[] computeTileIndex(double bpCoordinateX, double bpCoordinateY, double curX, double curY, BigDecimal tileBoundsWidth, BigDecimal tileBoundsHeight) {
        long x = Math.round(LargeDouble.sub(curX, bpCoordinateX)
                / tileBoundsWidth.doubleValue());
        long y = Math.round(LargeDouble.sub(bpCoordinateY, curY)
                / tileBoundsHeight.doubleValue());
        return new long[]{x, y};
    }

    /**
     * Removes the entry stored under cacheKey and disposes the cache; nulling it lets the next
     * putTiles create a new cache without disposing this one again.
     */
    public void dispose() {
        if(instances.get(cacheKey) != null) {
            instances.remove(cacheKey);
        }
        if(tileCache != null) {
            tileCache.dispose();
        }
        tileCache = null;
    }
}
