/*
 * Builds a map's image tile cache window by window and feeds each built window to the optional
 * MBTiles, UTFGrid and vector tile tools. build opens the map, configures one MapCacheBuilder from
 * the config, then sizes blocks of tiles with computeTileLayout, which computeNextWindow uses to
 * walk the bounds row by row from the top-left. Each window is built with up to three attempts.
 * Progress reaches the callback through the shared SteppedListenerImpl. Each window runs between
 * requestArrive and requestFinished on workspaceRefreshLock, and the workspace refresh hooks
 * close, reopen and rebind the map. Whatever happens, build closes the map, disposes the builder
 * and unregisters from WorkspaceContainer.
 */
package com.torrerio.services.components;

import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.data.processing.MapTilingMode;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.precache.commontypes.BigDecimalRectangle2D;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.precache.commontypes.TileType;
import com.torrerio.services.providers.V5MapCacheINFScanner;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.providers.WorkspaceRefreshable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.math.BigDecimal;

import org.slf4j.cal10n.LocLogger;

/**
 * UGO 预制图片
 */
class UGOCacheImageBuilder implements CacheImageBuilder, WorkspaceRefreshable {
    // ~ Static fields/initializers =============================================
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.precache.PreCacheResource");
    private static LocLogger logger = LogUtil
            .getLocLogger(UGOCacheImageBuilder.class, resourceManager);

    // ~ instance fields ========================================================
    private com.torrerio.mapping.Map map;

    /**
     * Obtained from WorkspaceContainer with this instance registered as refreshable;
     * disposeBuilder removes that registration.
     */
    private Workspace workspace;

    /**
     * Gates each window build in runBuild against the workspace refresh hooks below.
     */
    private WorkspaceRefreshLock workspaceRefreshLock = new WorkspaceRefreshLock();

    private String cacheOutputPath;

    private String cacheMapName;

    /**
     * Set to true by configureBuilder only for VERSION_50; it picks build() over
     * buildWithoutConfigFile() and, together with a GLOBAL tile type, global tiling mode.
     */
    private boolean globalTiling = false;

    /**
     * Registered on the builder in configureBuilder; it carries the cancel flag set by stop() and
     * the tile count of the current window.
     */
    private SteppedListenerImpl steppedListener = new SteppedListenerImpl();

    /**
     * Created lazily by getMapCacheBuilder or injected through setMapCacheBuilder; disposeBuilder
     * disposes it and sets it to null after each build.
     */
    private com.torrerio.data.processing.MapCacheBuilder mapCacheBuilder;

    /**
     * Number of tile columns across the bounds, rounded up, so a partial column counts as one.
     */
    private BigDecimal tileColumnCount;

    /**
     * Block size in map units: the tile width times blockColumns, and the tile height times
     * blockRows.
     */
    private BigDecimal blockWidth;

    private BigDecimal blockHeight;

    /**
     * Twice the block size. When less than this remains before a bounds edge, computeNextWindow
     * stretches the window to that edge instead of cutting one more block.
     */
    private BigDecimal doubleBlockWidth;

    private BigDecimal doubleBlockHeight;

    /**
     * At most 45 columns, and rows are chosen so a block holds about 529 tiles; see
     * computeTileLayout.
     */
    private int blockColumns;

    private int blockRows;

    /**
     * Optional tools, null when unused. Each one is called after every successful window and
     * disposed at the end of runBuild.
     */
    private PrecacheToMBTilesTool mbTilesTool = null;

    private UTFGridPrecacheTool utfGridTool = null;

    private VectorTilePrecacheTool vectorTileTool = null;

    // 标识是否生成图像，只生成UTFGrid点查时可以设为false，默认为true，生成图像
    private boolean generateImage = true;

    // ~ constructors ===========================================================
    public UGOCacheImageBuilder(String workspacePath, String cacheMapName, boolean isGenerateImage) {
        // Registers this builder so the container can call the refresh hooks while the workspace
        // is shared.
        workspace = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(workspacePath), this);
        this.cacheMapName = cacheMapName;

        this.generateImage = isGenerateImage;
    }

    /**
     * Must be set before build; runBuild only checks for null and passes every successfully built
     * window to the tool.
     */
    public void setPrecacheToMBTilesTool(PrecacheToMBTilesTool precacheToMBTilesTool) {
        this.mbTilesTool = precacheToMBTilesTool;
    }

    public void setUTFGridPrecache(UTFGridPrecacheTool gridPrecacheTool) {
        this.utfGridTool = gridPrecacheTool;
    }

    public void setVectorTilePrecache(VectorTilePrecacheTool vectorPrecacheTool) {
        this.vectorTileTool = vectorPrecacheTool;
    }

    // ~ methods ================================================================
    @Override
    public void build(SimpleCacheBuildConfig config, CacheImageBuildSteppedListener callBack) {

        // The nested finally makes disposeBuilder, and so the WorkspaceContainer unregistration,
        // run even when runBuild or closeMap throws.
        try {
            runBuild(config, callBack);
        } finally {
            try {
                closeMap();
            } finally {
                disposeBuilder();
            }
        }
    }

    @Override
    public void stop() {
        // Only raises a flag. The listener passes it to the builder through event.setCancel at the
        // next progress event, and the window loop in runBuild breaks after the current window.
        steppedListener.caceled = true;
    }

    @Override
    public void pauseForRefreshWorkspace() {
        // The lock is blocked before the map is closed. refreshWorkspace then reopens the map and
        // refreshWorkspaceFinished releases the lock.
        this.workspaceRefreshLock.blockRequest();
        closeMap();
    }

    @Override
    public void refreshWorkspaceFinished() {
        this.workspaceRefreshLock.continueRequest();
    }

    @Override
    public void refreshWorkspace() {
        // Reopens the map by cacheMapName on the refreshed workspace. It then rebinds the new map
        // to a builder that is already configured, so later windows draw from it.
        this.map = new com.torrerio.mapping.Map(workspace);
        this.map.open(cacheMapName);
        if (mapCacheBuilder != null) {
            mapCacheBuilder.setMap(this.map);
        }
    }

    /**
     * Turns the builder's per-window percentage into tile-count deltas for the callback. For
     * example, with count 529 a 50% event reports 264, and the 100% event reports 529 - 264 = 265.
     */
    private static class SteppedListenerImpl implements SteppedListener {
        private static LocLogger logger = LogUtil.getLocLogger(SteppedListenerImpl.class,
                resourceManager);
        public int count;

        public CacheImageBuildSteppedListener callBack;

        public boolean caceled = false;

        public boolean isRepeat = false;

        private int lastProgress;

        public void stepped(SteppedEvent event) {
            logger.debug("UGOCallBack: Percent:" + event.getPercent() + ";" + event.getMessage());
            // Integer arithmetic truncates, so small percentages on small windows may report 0
            // until enough tiles accumulate.
            int c = count * event.getPercent() / 100;
            // isRepeat suppresses reporting during retries and when no image is built, so tiles
            // are not counted twice. lastProgress still advances.
            if (!isRepeat) {
                callBack.stepped(c - lastProgress);
            }
            lastProgress = c;

            if (caceled) {
                // Passes the stop() request into the builder so it can abort the window it is
                // working on.
                event.setCancel(caceled);
            }
        }

        public void setCount(int count) {
            // Resets lastProgress so that the deltas restart from zero for each new window.
            this.count = count;
            lastProgress = 0;
        }
    };

    private void runBuild(SimpleCacheBuildConfig config, CacheImageBuildSteppedListener callBack) {
        // A null config returns before the map is opened. build's finally still disposes the
        // builder and unregisters.
        if (config == null) {
            return;
        }

        if (config.cacheVersion == null) {
            // The default is written into the caller's config; configureBuilder calls
            // cacheVersion.name() and needs it non-null.
            config.cacheVersion = CacheVersion.DEFAULT;
        }

        // Throws IllegalStateException when the map cannot be opened, which ends the build before
        // any window.
        openMap();

        // 配置缓存构建器
        configureBuilder(config);
        // Has to come before the first computeNextWindow, which reads blockWidth, blockHeight and
        // their doubles set here.
        computeTileLayout(config);

        BigDecimalRectangle2D window = new BigDecimalRectangle2D();
        // 支持从上次中断的区域开始构建
        if (config.lastBounds != null) {
            logger.debug(resourceManager.getMessage("LASTBOUNDS_IS", config.lastBounds.toRectangle2D().toString()));
        }
        // Starts at the top-left of bounds, or resumes after lastBounds. A return of 0 means no
        // window is left, so the loop is skipped.
        int count = computeNextWindow(config.bounds, config.lastBounds, config.tileBoundsHeight,
                config.tileBoundsWidth, window);
        this.steppedListener.callBack = callBack;
        // Clears a stop() from an earlier run so it does not cancel this one.
        this.steppedListener.caceled = false;
        while (count != 0) {
            // The finally below makes sure requestFinished is called even when a build step or a
            // tool throws.
            workspaceRefreshLock.requestArrive();
            try {
                Rectangle2D rect = window.toRectangle2D();
                // Converts the window into the data-layer rectangle, whose constructor takes left,
                // bottom, right, top.
                mapCacheBuilder.setBounds(new com.torrerio.data.Rectangle2D(rect.getLeft(), rect
                        .getBottom(), rect.getRight(), rect.getTop()));

                boolean result = false;
                // 最多重试3次，否则返回是否成功并记录日志
                this.steppedListener.setCount(count);
                // With image generation off, the builder is never called and the window counts as
                // successful, so only the attached tools write tiles.
                if (generateImage) {
                    this.steppedListener.isRepeat = false;
                    logger.debug("invoke ugo to build " + rect.toString());
                    // After the first attempt isRepeat becomes true, so a retry's progress events
                    // do not add tiles again.
                    for (int j = 0; !result && j < 3; j++) {
                        if (globalTiling) {
                            result = mapCacheBuilder.build();
                        } else {
                            result = mapCacheBuilder.buildWithoutConfigFile();
                        }
                        this.steppedListener.isRepeat = true;
                    }
                } else {
                    result = true;
                    this.steppedListener.isRepeat = true;
                }
                if (!result) {
                    logger.debug(resourceManager.getMessage("BUILDRESULT_IS", new Object[]{
                            rect.toString(), String.valueOf(result)}));
                    // The failed window's tiles go to notifyFailedCount, and stepped then receives
                    // -2 instead of the count.
                    callBack.notifyFailedCount(count);
                } else {
                    logger.debug(resourceManager.getMessage("BUILDRESULT_IS", new Object[]{
                            rect.toString(), String.valueOf(result)}));
                    if (TileType.GLOBAL.equals(config.tileType)) {
                        // For global tiles, config.scale is replaced by the builder's scale for
                        // config.level, parsed from the first key it returns. The tools below read
                        // config.scale, so this has to happen before them.
                        config.scale = Double.parseDouble(mapCacheBuilder
                                .globalLevelToScale(new int[]{config.level}).keySet().iterator()
                                .next().toString());
                    }
                    // 如果生成MBTiles，则进行瓦片的插入
                    if (mbTilesTool != null) {
                        // The tools receive the builder's own bounds rather than rect.
                        mbTilesTool.putTiles(new com.torrerio.data.Rectangle2D(mapCacheBuilder
                                .getBounds()), config);
                    }
                    if (utfGridTool != null) {
                        // Throws IllegalStateException after three failed attempts, which ends
                        // runBuild.
                        this.putUTFGridTiles(mapCacheBuilder.getBounds(), config);
                    }
                    if (vectorTileTool != null) {
                        vectorTileTool.putTiles(mapCacheBuilder.getBounds(), config);
                    }
                }
                // 继续下一个window瓦块的构建，负数代表记录构建失败的数量
                if (callBack.stepped(result ? count : -2, window) || this.steppedListener.caceled) {
                    // Leaving here keeps count non-zero, so the final stepped(0, null) completion
                    // call is skipped.
                    break;
                }
            } finally {
                workspaceRefreshLock.requestFinished();
            }
            // The finished window is passed, wrapped in a new object, as the previous bounds,
            // while window is overwritten with the next one.
            count = computeNextWindow(config.bounds, new BigDecimalRectangle2D(window),
                    config.tileBoundsHeight, config.tileBoundsWidth, window);
        }
        if (count == 0) {
            // Sent only when every window has been walked. It signals completion with a zero count
            // and no window.
            callBack.stepped(0, null);
        }
        //释放mbTiles预制工具
        if (mbTilesTool != null) {
            // Tool disposal happens only when runBuild reaches its end; build's finally does not
            // repeat it.
            mbTilesTool.dispose();
        }
        if (this.utfGridTool != null) {
            this.utfGridTool.dispose();
        }
        if (this.vectorTileTool != null) {
            this.vectorTileTool.dispose();
        }
    }

    // 写入UTFGrid瓦片，最多尝试3次
    private void putUTFGridTiles(com.torrerio.data.Rectangle2D bounds, SimpleCacheBuildConfig config) {
        int tryNum = 0;
        Exception exp = null;
        while (tryNum < 3) {
            try {
                // Reads the builder's bounds directly, the same rectangle runBuild passes in as
                // bounds.
                this.utfGridTool.putTiles(mapCacheBuilder.getBounds(), config);
                return;
            } catch (Exception e) {
                exp = e;
                tryNum++;
            }
        }
        // The cause is the exception from the third attempt only.
        throw new IllegalStateException("put utfgrid tiles failed three times ", exp);
    }

    /**
     * Only the bounds width shapes the block; the height affects only blockHeight through
     * blockRows.
     */
    private void computeTileLayout(SimpleCacheBuildConfig config) {
        BigDecimal width = config.bounds.rightTop.x.subtract(config.bounds.leftBottom.x);
        // 计算地图Bounds占多少个瓦块
        tileColumnCount = width.divideToIntegralValue(config.tileBoundsWidth);
        // Rounds up. For example, width 1000 with tile width 300 gives 3 from the division, 3 ×
        // 300 = 900 ≠ 1000, so 4 columns.
        if (tileColumnCount.multiply(config.tileBoundsWidth).compareTo(width) != 0) {
            tileColumnCount = tileColumnCount.add(BigDecimal.ONE);
        }

        // 计算ugo构建的block一行应该几列，默认一行23列
        this.blockColumns = 23;
        // 此处用BigDecimal比较，由于数值可能很大，转换会溢出，因此不能先做类型转换
        if (this.tileColumnCount.compareTo(new BigDecimal(46)) < 0) {
            // Narrow maps get one block spanning all columns. For example, 10 columns give
            // blockColumns 10 and blockRows 529 / 10 = 52. From 46 columns up the block is 23 ×
            // 23. A zero-width bounds gives 0 columns, and the division below then throws
            // ArithmeticException.
            this.blockColumns = tileColumnCount.intValue();
        }
        // blockArea = 23 * 23
        this.blockRows = 529 / this.blockColumns;
        // 计算blockWidth
        this.blockWidth = config.tileBoundsWidth.multiply(new BigDecimal(blockColumns));
        this.blockHeight = config.tileBoundsHeight.multiply(new BigDecimal(blockRows));

        doubleBlockWidth = blockWidth.add(blockWidth);
        doubleBlockHeight = blockHeight.add(blockHeight);
    }

    private void configureBuilder(SimpleCacheBuildConfig config) {
        // The service-side store type is mapped to the builder's StorageType by constant name.
        com.torrerio.data.processing.StorageType storeType = (com.torrerio.data.processing.StorageType) com.torrerio.data.processing.StorageType
                .parse(com.torrerio.data.processing.StorageType.class, config.storeType.name());
        com.torrerio.data.processing.MapCacheBuilder mcb = getMapCacheBuilder();
        mcb.setMap(map);
        mcb.setCacheName(cacheMapName);
        logger.debug("MapName:" + cacheMapName + config.toString());
        MapCacheVersion version = MapCacheVersion.VERSION_40;
        // Compared by name, case-insensitively. Any version other than VERSION_31 or VERSION_50
        // builds as VERSION_40.
        if ("VERSION_31".equalsIgnoreCase(config.cacheVersion.name())) {
            version = MapCacheVersion.VERSION_31;
        } else if ("VERSION_50".equalsIgnoreCase(config.cacheVersion.name())) {
            version = MapCacheVersion.VERSION_50;
            globalTiling = true;
        }

        mcb.setVersion(version);
        cacheOutputPath = config.cacheOutputPath;
        // The builder gets forward slashes, but the INF scanner below is given the unmodified
        // path.
        cacheOutputPath = cacheOutputPath.replace("\\", "/");

        // 对于5.0版本的配置文件，程序扫描配置文件做增量更新
        if (CacheVersion.VERSION_50.equals(config.cacheVersion)) {
            // Looks for an existing INF file that matches map name, version, transparency, format,
            // tile width, global flag and store type. If one is found and loads, the builder
            // appends to the existing cache instead of starting fresh.
            File confFile = V5MapCacheINFScanner.getInstance(config.cacheOutputPath).scanNow()
                    .getMatchedINFFile(cacheMapName, config.cacheVersion.toString(),
                            config.option.transparent, config.option.format,
                            config.size.getWidth(), TileType.GLOBAL.equals(config.tileType),
                            config.storeType);
            // The field already refers to mcb here, because getMapCacheBuilder stored the new
            // builder in it.
            mapCacheBuilder.setIsAppending(false);
            if (confFile != null) {
                // 构建之前，如果已经有对应的配置文件，先读取
                if (mapCacheBuilder.fromConfigFile(confFile.getAbsolutePath())) {
                    mapCacheBuilder.setIsAppending(true);
                } else {
                    logger.info(resourceManager.getMessage("OPEN_CONFIG_FAILED", new Object[]{
                            cacheMapName, String.valueOf(config.level)}));
                }
            }
        }

        // 决定了输出图片的最大的像素
        Rectangle size = config.size;
        com.torrerio.data.processing.TileSize imageSize = com.torrerio.data.processing.TileSize.SIZE256;
        // Only square sizes pick a size constant by name, e.g. 512 × 512 gives SIZE512; non-square
        // sizes keep SIZE256.
        if (size.getWidth() == size.getHeight()) {
            imageSize = (com.torrerio.data.processing.TileSize) com.torrerio.data.processing.TileSize.parse(
                    com.torrerio.data.processing.TileSize.class, "SIZE" + size.getWidth());
        }
        mcb.setTileSize(imageSize);
        // Global tiling takes the scale caption for config.level from the builder. Otherwise the
        // output scale is 1 / config.scale, e.g. 5000 gives 0.0002, and tiles are indexed from
        // indexBounds.
        if (globalTiling && TileType.GLOBAL.equals(config.tileType)) {
            mcb.setTilingMode(MapTilingMode.GLOBAL);
            mcb.setOutputScaleCaptions(mcb.globalLevelToScale(new int[]{config.level}));
        } else {
            mcb.setOutputScales(new double[]{1.0 / config.scale});
            com.torrerio.services.components.commontypes.Rectangle2D indexBounds = config.indexBounds;
            mcb.setIndexBounds(new com.torrerio.data.Rectangle2D(indexBounds.getLeft(),
                    indexBounds.getBottom(), indexBounds.getRight(), indexBounds.getTop()));
        }
        com.torrerio.data.processing.TileFormat imageFormat = com.torrerio.data.processing.TileFormat.JPG_PNG;
        try {
            // A format name with no TileFormat constant throws here and is caught, so JPG_PNG
            // stays.
            imageFormat = (com.torrerio.data.processing.TileFormat) com.torrerio.data.processing.TileFormat.parse(
                    com.torrerio.data.processing.TileFormat.class, config.option.format.name());
        } catch (Exception e) {
            // UGO中TileFormat中没有对应的值时，默认设置为JPG_PNG
            logger.debug("the imageFormat " + config.option.format.name() + " is unsupported.");
        }
        mcb.setTileFormat(imageFormat);
        mcb.setOutputFolder(cacheOutputPath);
        mcb.setStorageType(storeType);
        mcb.setTransparent(config.option.transparent);
        mcb.setFillMargin(true);
        if (steppedListener != null) {
            mcb.addSteppedListener(steppedListener);
        }
        mapCacheBuilder = mcb;
    }

    private MapCacheBuilder getMapCacheBuilder() {
        // Builds a new builder only when none is set, so one injected through setMapCacheBuilder
        // is used for one build; disposeBuilder then discards it.
        if (mapCacheBuilder == null) {
            mapCacheBuilder = new MapCacheBuilder();
        }
        return mapCacheBuilder;
    }

    void setMapCacheBuilder(MapCacheBuilder mapCacheBuilder) {
        this.mapCacheBuilder = mapCacheBuilder;
    }

    private void closeMap() {
        // Setting map to null makes a second call do nothing, e.g. build's finally after
        // pauseForRefreshWorkspace has already closed it.
        if (map != null) {
            map.close();
            map.dispose();
            map = null;
        }
    }

    private void openMap() {
        this.map = new com.torrerio.mapping.Map(workspace);
        // The map stays assigned even when open fails, so build's finally still closes and
        // disposes it.
        if (!map.open(cacheMapName)) {
            throw new IllegalStateException(resourceManager.getMessage("OPEN_MAP_FAILED",
                    cacheMapName));
        }
    }

    private void disposeBuilder() {
        if (mapCacheBuilder != null) {
            mapCacheBuilder.dispose();
            mapCacheBuilder = null;
        }
        // Ends refresh notifications for this builder; this runs even when no builder was ever
        // created.
        WorkspaceContainer.remove(workspace, this);
    }

    /**
     * Writes the next window into nextWindow and returns its whole-tile count, walking left to
     * right and then down one block row. Trace with bounds x 0 to 5000 and tile width 100: there
     * are 50 columns, so the block is 23 wide, blockWidth is 2300 and doubleBlockWidth is 4600.
     * The first window runs from 0 to 2300. The second starts at 2300; 2300 + 4600 > 5000, so it
     * stretches to 5000 (27 tiles). The next call starts a new row at x 0.
     */
    private int computeNextWindow(BigDecimalRectangle2D bounds, BigDecimalRectangle2D lastBounds,
            BigDecimal boundsHeight, BigDecimal boundsWidth, BigDecimalRectangle2D nextWindow) {
        BigDecimal boundsRight = bounds.rightTop.x;
        BigDecimal boundsBottom = bounds.leftBottom.y;
        if (lastBounds == null) {
            nextWindow.leftBottom.x = bounds.leftBottom.x;
            nextWindow.rightTop.y = bounds.rightTop.y;
        } else if (lastBounds.rightTop.x.compareTo(bounds.rightTop.x) < 0) {
            nextWindow.leftBottom.x = lastBounds.rightTop.x;
            nextWindow.rightTop.y = lastBounds.rightTop.y;
        } else {
            nextWindow.leftBottom.x = bounds.leftBottom.x;
            nextWindow.rightTop.y = lastBounds.leftBottom.y;
        }

        BigDecimal windowWidth = null;
        BigDecimal windowHeight = null;

        if (nextWindow.leftBottom.x.add(doubleBlockWidth).compareTo(boundsRight) > 0) {
            nextWindow.rightTop.x = boundsRight;
            windowWidth = nextWindow.rightTop.x.subtract(nextWindow.leftBottom.x);
            // window宽度最小为一个瓦片的宽度
            if (windowWidth.compareTo(boundsWidth) < 0) {
                // Even at an edge the window is never narrower than one tile, so a thin remainder
                // still yields a one-tile-wide window.
                nextWindow.rightTop.x = nextWindow.leftBottom.x.add(boundsWidth);
                windowWidth = boundsWidth;
            }
        } else {
            nextWindow.rightTop.x = nextWindow.leftBottom.x.add(blockWidth);
            windowWidth = blockWidth;
        }

        if ((nextWindow.rightTop.y.subtract(doubleBlockHeight).compareTo(boundsBottom)) < 0) {
            nextWindow.leftBottom.y = boundsBottom;
            windowHeight = nextWindow.rightTop.y.subtract(nextWindow.leftBottom.y);
            // window高度最小为一个瓦片的高度
            if (windowHeight.compareTo(boundsHeight) < 0) {
                nextWindow.leftBottom.y = nextWindow.rightTop.y.subtract(boundsHeight);
                windowHeight = boundsHeight;
            }
        } else {
            nextWindow.leftBottom.y = nextWindow.rightTop.y.subtract(blockHeight);
            windowHeight = blockHeight;
        }

        int result = 0;
        // Once a row's top is at or below the bounds bottom, every row is done and 0 ends
        // runBuild's loop.
        if (nextWindow.rightTop.y.compareTo(bounds.leftBottom.y) <= 0) {
            result = 0;
        } else {
            // Partial tiles are dropped by the integral division. For example, 2700 by 2300 map
            // units with 100 × 100 tiles give 27 × 23 = 621.
            result = windowWidth.divideToIntegralValue(boundsWidth)
                    .multiply(windowHeight.divideToIntegralValue(boundsHeight)).intValue();
        }

        return result;
    }
}
