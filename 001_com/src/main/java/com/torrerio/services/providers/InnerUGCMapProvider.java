package com.torrerio.services.providers;
import com.google.common.collect.Maps;
import com.torrerio.data.Dataset;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layers;
import com.torrerio.services.components.commontypes.CacheMode;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.MeasuringUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.SimpleCacheHelper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import org.geotools.factory.CommonFactoryFinder;
import org.opengis.filter.FilterFactory2;
import org.slf4j.cal10n.LocLogger;

/**
 * 支持ugd、udb类型数据地图服务
 */

class InnerUGCMapProvider implements Disposable {

    /**
     * 查询模式
     */

    private enum QueryMode {
        SQL, DISTANCE, GEOMETRY, FINDNEAREST, BOUNDS
    }

    private static final double tolerance = 1.0e-9;
    private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;
    private static final String SEPARATOR = "___";
    private static final String MAP_NAME_KEY = "mapName";
    private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
    private static final String ALBERS_PROJECTION = "Albers";
    private static final String MAP_PARAMETER_KEY = "mapParameter";
    private static final String RESOURCES_KEY = "resources";
    private static final String GIF_FORMAT = "GIF";
    private static final double HALF_CIRCLE_DEGREES = 180.0;

    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.UGCMapProviderResource");
    static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, resourceManager);

    private UGCMapProviderSetting setting = null;

    // web上的相对路径
    private String cacheKey;
    private String baseUrl;


    private String mapName;

    private Workspace workspace;

    private MapParameter mapParameter;

    private MapParameter cachedMapParameter;

    private ThreadLocal<Boolean> threadFlag = new ThreadLocal<>();

    private Map<PrjCoordSys, MapParameter> parameterByCoordSys = new HashMap<>();

    private MapParameter currentMapParameter;

    private ImageOutputOption outputOption;

    private ReentrantLock lock = new ReentrantLock();

    private MapPool mapPool = null;

    private UGCCacheTool cacheTool = null;

    private MapCacheV5Helper mapCacheV5Helper = null;

    private ImageCacheHelper imageCacheHelper;
    private SimpleCacheHelper simpleCacheHelper;
    private Map<String, String> hashCodeCache = new HashMap<>();

    private String encodedMapName = null;
    private boolean useCompactCache = false;

    private boolean extractCacheFiles = false;

    private Rectangle2D cacheBounds = null;

    private String cacheVersionText = null;

    private CacheVersion cacheVersion = CacheVersion.DEFAULT;
    private boolean hashInFileName;
    private boolean cacheAllowed = true;
    private ExcludedFieldsInMap excludedFields;
    private Map<String, DatasetInfo> datasetInfos = Maps.newHashMap();
    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2();
    private MapTileImageCache tileImageCache = new MapTileImageCache();
    /**
     * 判断的图层是不是geotools数据集的layerGroup，如果是用true标识,主要用于ugclayer的获取的。
     */
    protected boolean isLayerGeotoolsGroup = false;

    /**
     * 构造函数
     *
     * @param ugoWorkspace      工作空间
     * @param mapName           地图名称
     * @param mapProviderSetting 地图配置
     */

    public InnerUGCMapProvider(Workspace ugoWorkspace, String mapName, UGCMapProviderSetting mapProviderSetting,
                               MapPool mapPool, MapCacheV5Helper mapCacheV5Helper) {
        checkNotNull(ugoWorkspace, "ugoWorkspace");
        checkNotNull(mapName, "mapName");
        checkNotNull(mapProviderSetting, "mapProviderSetting");
        this.workspace = ugoWorkspace;
        this.mapName = mapName;
        this.mapPool = mapPool;
        this.mapCacheV5Helper = mapCacheV5Helper;
        this.useCompactCache = mapProviderSetting.isUseCompactCache();
        this.hashInFileName = mapProviderSetting.isIgnoreHashcodeWhenUseCache();
        this.cacheAllowed = !mapProviderSetting.isCacheDisabled();
        // The settings are copied, so later changes to the caller's object do not reach this
        // provider.
        this.setting = new UGCMapProviderSetting(mapProviderSetting);
        this.excludedFields = mapProviderSetting.getMapFieldExcluded(mapName);
        this.setting.setName(this.mapName);
        if (setting != null) {
            checkNotNull(setting.getOutputPath(), "mapConfig.getOutputPath");
            this.baseUrl = Tool.getOutputPath(setting.getOutputPath());
            checkNotNull(setting.getOutputSite(), "mapConfig.getOutputSite");
            this.cacheKey = setting.getOutputSite();
            extractCacheFiles = setting.isExtractCacheToFile();
        }
        // Trailing separators are added so file names and URL parts can be appended directly.
        if (!cacheKey.endsWith("/")) {
            cacheKey += "/";
        }
        if (!baseUrl.endsWith(File.separator)) {
            baseUrl += File.separator;
        }
        encodedMapName = TileTool.encodeMapName(mapName);
        // An explicit cache version takes priority over the cache mode. Version text other than
        // 3.1, 4.0 or 5.0 falls back to DEFAULT.
        if (setting.getCacheVersion() != null && setting.getCacheVersion().length() > 0) {
            if ("3.1".equals(setting.getCacheVersion())) {
                cacheVersion = CacheVersion.VERSION_31;
            } else if ("4.0".equals(setting.getCacheVersion())) {
                cacheVersion = CacheVersion.VERSION_40;
            } else if ("5.0".equals(setting.getCacheVersion())) {
                cacheVersion = CacheVersion.VERSION_50;
            } else {
                cacheVersion = CacheVersion.DEFAULT;
            }
        } else if (setting.getCacheMode() != null && setting.getCacheMode().length() > 0) {
            try {
                // An unknown mode name makes valueOf throw. That exception is logged and the
                // version falls back to DEFAULT. A valid mode other than the three below leaves
                // the version unchanged.
                CacheMode mode = CacheMode.valueOf(setting.getCacheMode());
                if (CacheMode.SIMPLE.equals(mode)) {
                    cacheVersion = CacheVersion.VERSION_31;
                } else if (CacheMode.UGC.equals(mode)) {
                    cacheVersion = CacheVersion.VERSION_40;
                } else if (CacheMode.DEFAULT.equals(mode)) {
                    cacheVersion = CacheVersion.DEFAULT;
                }
            } catch (RuntimeException e) {
                LogUtil.logException(logger, e);
                cacheVersion = CacheVersion.DEFAULT;
            }
        }
        // This runs last, after every field above has been set.
        initialize();
    }

    public Workspace getUgoWorkspace() {
        return workspace;
    }

    /**
     * A scale of 0 means the layer sets no limit, so any non-null layer with a zero max scale
     * makes the whole map unlimited and returns 0 at once. Otherwise the largest max scale wins.
     * An empty collection also gives 0. Every entry must be a UGCLayer or the cast throws.
     */
    private static double getMaxScale(LayerCollection layers) {
        /**
         * Layer的Minscale属性和MaxScale属性默认值都是为0，表示不限制最小和最大比例尺 对于获取最小最大比例尺时，
         * 只有图层中不存在等于0的最小最大比例尺，地图的最大最小比例尺才有意义（非0），
         * 如果存在为0的比例尺直接返回0，否则获取图层中的最小最大比例尺。。。。
         */
        double result = 0;
        for (int i = 0; i < layers.size(); i++) {
            UGCLayer layer = (UGCLayer) layers.get(i);
            if (layer != null) {
                double maxscale = layer.maxScale;
                if (isZero(maxscale)) {
                    result = 0;
                    break;
                }
                result = Math.max(result, maxscale);
            }
        }
        return result;
    }

    /**
     * This mirrors getMaxScale, except it takes the smallest min scale. It starts at positive
     * infinity so the first real value always replaces it.
     */
    private static double getMinScale(LayerCollection layers) {
        double result = Double.POSITIVE_INFINITY;
        for (int i = 0; i < layers.size(); i++) {
            UGCLayer layer = (UGCLayer) layers.get(i);
            if (layer != null) {
                double minscale = layer.minScale;
                if (isZero(minscale)) {
                    result = 0;
                    break;
                }
                result = Math.min(result, minscale);
            }
        }
        // No non-null layer was seen, so infinity is turned back into 0, meaning no limit.
        if (Double.isInfinite(result)) {
            result = 0;
        }
        return result;
    }


    private static boolean isZero(double value) {
        // Only positive zero counts here, because the raw bits are compared. Negative zero (sign
        // bit set) and NaN are both treated as non-zero.
        return Double.doubleToRawLongBits(value) == 0L;
    }

    /**
     * 文本属性过滤查询
     *
     * @param params 查询参数
     * @return 查询结果
     */
    public QueryResult queryBySQL(QueryParameterSet params) {
        return doQuery(null, 0, null, params, null, QueryMode.SQL);
    }

    /**
     * 几何范围内查询
     *
     * @param geometry 几何对象
     * @param distance 缓冲距离
     * @param params   查询参数
     * @return 查询结果
     */

    public QueryResult queryByDistance(Geometry geometry, double distance, QueryParameterSet params) {
        checkNotNull(geometry, "geometry");
        // Zero and negative distances are rejected, as is anything up to 1e-10.
        if (distance <= 1.0E-10) {
            String message = resourceManager.getMessage(
                    UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCE_DISTANCE_ILLEGALARGUMENT);
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }
        return doQuery(geometry, distance, null, params, null, QueryMode.DISTANCE);
    }

    /**
     * 矩形范围内查询
     *
     * @param bounds 查询的地理范围。
     * @param params 查询参数。
     * @return 查询结果
     */
    public QueryResult queryByBounds(Rectangle2D bounds, QueryParameterSet params) {
        checkNotNull(bounds, "bounds");
        return doQuery(null, 0, bounds, params, null, QueryMode.BOUNDS);
    }


    /**
     * 内部缓存清除
     *
     * @param bounds 范围
     */
    public void clearCache(Rectangle2D bounds) {
        Rectangle2D rect = mapParameter.bounds;
        // This is the view width times the scale, divided by the viewer width in pixels. For
        // example, a width of 1000 at scale 0.001 on a 500-pixel viewer gives 0.002.
        double bds = (mapParameter.viewBounds.width() * mapParameter.scale) / mapParameter.viewer.getWidth();
        // Cached tiles are cleared for each supported tile size, from 64 to 1024 pixels.
        int[] tileSizes = new int[]{64, 128, 256, 512, 1024};
        for (int s : tileSizes) {
            this.cacheTool.clearCache(mapName, s, bds, rect, bounds);
        }
        this.imageCacheHelper.clearCache(mapName);
        this.simpleCacheHelper.clearCache(mapName, bounds);
        clearMemoryCache(bounds);
    }


    /**
     * 几何查询
     *
     * @param geometry         查询几何体
     * @param spatialQueryMode 空间几何查询方式。
     * @param params           查询参数。
     * @return 查询结果。
     */
    public QueryResult queryByGeometry(Geometry geometry, SpatialQueryMode spatialQueryMode,
                                       QueryParameterSet params) {
        checkNotNull(geometry, "geometry");
        checkNotNull(spatialQueryMode, "spatialQueryMode");
        return doQuery(geometry, 0, null, params, spatialQueryMode, QueryMode.GEOMETRY);
    }

    public String getName() {
        return mapName;
    }

    public MapParameter getDefaultMapParameter() {
        // A copy is returned, so changes made by the caller never reach the default parameters.
        return new MapParameter(mapParameter);
    }

    //<editor-fold desc="地图图片输出">

    /**
     * 获取地图图片
     *
     * @param mapParam  地图参数。
     * @param outoption 输出参数。
     * @return 渲染、输出地图的结果。
     */
    public MapImage getMapImage(MapParameter mapParam, ImageOutputOption outoption) {
        if (outoption == null) {
            outoption = new ImageOutputOption();
        }
        applyImageOutputOption(mapParam, outoption);

        MapParameter mapParameter = new MapParameter(mapParam);
        // 判断是否为默认参数获取图片
        boolean notDefaultParameter = matchesBaseParameter(mapParameter);
        // This holds the matchesBaseParameter result for the current thread only during this call.
        // It is removed in the finally block so a reused thread never sees a stale value.
        this.threadFlag.set(notDefaultParameter);
        try {
            if (!notDefaultParameter) {
                cacheProjectedParameter(mapParam.prjCoordSys);
            }
            // The caller's rectify type is read before rectifyParameter can change it. It is put
            // back on the rendered parameter and on the returned image, and it may be null.
            RectifyType type = mapParam.rectifyType;
            if (!notDefaultParameter) {
                mapParameter.standardize(this.mapParameter);
            }
            MapParameter param = new MapParameter(mapParameter);
            if (!notDefaultParameter) {
                param = rectifyParameter(param);
                if (type != null) {
                    // 订制单图后 现在的单图需要按照订制的改正方式出图
                    param.rectifyType = type;
                }
                // A request for a BUFFEREDIMAGE never uses the cached image and is always
                // rendered.
                if (!param.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                    MapImage image = getCachedMapImage(param, outoption, null, false);
                    if (image != null) {
                        return image;
                    }

                }
            }

            // The manager is released in finally, even when acquisition or rendering throws, in
            // which case it may still be null.
            MapStatusManager manager = null;
            try {
                manager = acquireStatusManager();
                MapParameter param2 = manager.updateStatus(param);
                MapImage mapImage = createMapImage(param, outoption, manager.getMap(), false);
                // Layer state is reset after rendering and before the map goes back to the pool.
                manager.resetLayer();
                MapImage image = cacheMapParameter(mapImage);

                // The returned parameters are those produced by updateStatus, not the ones used
                // for rendering. Only the rectify type is taken from the caller.
                image.mapParam = param2;
                image.mapParam.rectifyType = type;

                return image;
            } finally {
                mapPool.release(manager);
            }
        } finally {
            this.threadFlag.remove();
        }
    }


    /**
     * 获取地图瓦片
     *
     * @param mapParam 地图参数。
     * @param outoption 输出参数。
     * @return 渲染、输出地图的结果。
     */
    public MapImage getTileImage(MapParameter mapParam, ImageOutputOption outoption) {
        // A viewer wider than 512 pixels is treated as a whole map image instead of a tile. Widths
        // up to and including 512 go through the tile path below.
        if (mapParam.viewer.getWidth() > 512) {
            return getMapImage(mapParam, outoption);
        }
        if (outoption == null) {
            outoption = new ImageOutputOption();
        }
        applyImageOutputOption(mapParam, outoption);

        MapParameter mapParameter = new MapParameter(mapParam);
        boolean notDefaultParameter = matchesBaseParameter(mapParameter);
        this.threadFlag.set(notDefaultParameter);
        try {
            if (!notDefaultParameter) {
                cacheProjectedParameter(mapParam.prjCoordSys);
            }
            RectifyType type = mapParam.rectifyType;
            if (!notDefaultParameter) {
                mapParameter.standardize(this.mapParameter);
            }
            MapParameter param = new MapParameter(mapParameter);
            if (!notDefaultParameter) {
                param = rectifyParameter(param);
                if (type != null) {
                    // 定制单图后 现在的单图需要按照定制的完整性方式出图
                    param.rectifyType = type;
                }
                if (!param.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                    MapImage image = getCachedMapImage(param, outoption, null, true);
                    if (image != null) {
                        return image;
                    }
                }
            }
            // Tiles are looked up by group key. On a miss, CreateBigImageTask renders the content
            // for that key.
            MapTileImageCache.TileGroupKey k = tileImageCache.getKey(param, outoption);
            MapTileImageCache.TileImageContent content = tileImageCache.getTileImage(k, param, new CreateBigImageTask(param, outoption, k));
            MapImage tileImage = content == null ? null : content.tileImage;

            // The tile came back with a raw image but no encoded bytes, so it is encoded here. The
            // raw image is kept only when BUFFEREDIMAGE was requested.
            if (tileImage != null && tileImage.imageData == null && tileImage.image != null) {
                // 情况可能有两种----之前缓存的时候并没有编码图片，所以这里需要重新编码
                tileImage.mapParam = new MapParameter(param);
                tileImage.imageData = encodeImage(tileImage.image, outoption);
                if (!ReturnType.BUFFEREDIMAGE.equals(tileImage.mapParam.returnType)) {
                    tileImage.image = null;
                }
                String tileImageFullPath = "";
                if (isCacheEnabled(param)) {
                    tileImageFullPath = computeCachePath(tileImage.mapParam, outoption, null, true, content.ugcHashcode);
                    if (tileImageFullPath != null && tileImageFullPath.length() > 0) {
                        // The regex "\\\\" matches a single backslash, so Windows separators
                        // become forward slashes before the path is used.
                        tileImageFullPath = tileImageFullPath.replaceAll("\\\\", "/");
                        File outputMapDir = new File(tileImageFullPath).getParentFile();
                        if (outputMapDir != null && !outputMapDir.exists()) {

                            boolean flag = outputMapDir.mkdirs();
                            if (!flag) {
                                logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_CREATEFILEDIR_FAILD,
                                        outputMapDir.getAbsolutePath());
                            }
                        }
                        File tileFile = new File(tileImageFullPath);
                        // An existing tile file is never overwritten, so the first copy written
                        // stays on disk.
                        if (!tileFile.exists()) {
                            writeBytesToFile(tileImageFullPath, tileImage.imageData);
                        }
                    }

                } else {
                    tileImageFullPath = imageCacheHelper.getTempImageFileName(tileImage.mapParam, outoption);
                    File tileFile = new File(tileImageFullPath);
                    // Without caching, a temporary file is written only for URL requests. Other
                    // return types only need the encoded bytes.
                    if (ReturnType.URL.equals(tileImage.mapParam.returnType) && !tileFile.exists()) {
                        final File tl = tileFile.getParentFile();
                        if (tl != null && !tl.exists()) {
                            final boolean flag = tl.mkdirs();
                            if (!flag) {
                                logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_CREATEFILEDIR_FAILD,
                                        tl.getAbsolutePath());
                            }
                        }
                        writeBytesToFile(tileImageFullPath, tileImage.imageData);
                    }
                }
                if (ReturnType.FILEURI.equals(tileImage.mapParam.returnType)) {
                    tileImage.imageUrl = tileImageFullPath;
                } else {
                    // The file's modification time is appended so the URL changes whenever the
                    // file is rewritten. If the file does not exist, lastModified gives 0.
                    tileImage.imageUrl = cacheTool.pathToUrl(tileImageFullPath) + "?_t="
                            + new File(tileImageFullPath).lastModified();
                    if (encodedMapName != null) {
                        // String.replace swaps every occurrence of the plain map name in the URL,
                        // not only the path segment.
                        tileImage.imageUrl = tileImage.imageUrl.replace(mapName, encodedMapName);
                    }
                }
            }

            MapImage mapImage = new MapImage();
            if (tileImage != null) {
                mapImage.mapParam = tileImage.mapParam;
                mapImage.customResponse = tileImage.customResponse;
                mapImage.lastModified = tileImage.lastModified;
                // A URL request gets only the URL. Every other return type gets the encoded bytes.
                if (ReturnType.URL.equals(param.returnType)) {
                    mapImage.imageUrl = tileImage.imageUrl;
                } else {
                    mapImage.imageData = tileImage.imageData;
                }
            } else {
                // No tile was produced, so the result carries only the request parameters and has
                // no image.
                mapImage.mapParam = mapParameter;
            }
            return cacheMapParameter(mapImage);
        } finally {
            this.threadFlag.remove();
        }
    }


    /**
     * 将字节输出到指定位置
     *
     * @param filePath 输出路径
     * @param file     file
     */
    private void writeBytesToFile(String filePath, byte[] file) {
        // Passing false truncates any existing file. Write errors are printed and swallowed, so
        // callers carry on with the bytes they already hold.
        try (FileOutputStream fos = new FileOutputStream(filePath, false)) {
            fos.write(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * This lock is separate from lock, so map updates are serialized among themselves but do not
     * block getMapParameter or setDefaultMapParameter.
     */
    private ReentrantLock updateLock = new ReentrantLock();

    /**
     * 更新地图.
     *
     * @param param 地图参数
     * @return 更新成功则返回true，否则返回false
     */
    public boolean updateMap(MapParameter param) {
        // 克隆一份，防止mapParam在其他地方被修改无法复原
        MapParameter mapParari = new MapParameter(param);

        try {
            updateLock.lock();
            try {
                // The workspace observer stays paused for the whole save. It is resumed in finally
                // even if the save throws.
                WorkspaceContainer.pauseWorkspaceObserver(workspace);
                MapStatusManager manager = null;
                try {
                    manager = acquireStatusManager();
                    manager.updateStatus(mapParari);
                    com.torrerio.mapping.Map map = manager.getMap();
                    // The method returns exactly what saveMap reports. The map's changed state is
                    // not reset before the manager is released.
                    boolean saveResult = WorkspaceContainer.saveMap(workspace, map);
                    if (saveResult) {
                        return true;
                    }
                    return false;
                } finally {
                    mapPool.release(manager);
                }
            } finally {
                WorkspaceContainer.resumeWorkspaceObserver(workspace);
            }
        } finally {
            updateLock.unlock();
        }
    }

    public MapParameter getMapParameter() {
        lock.lock();
        try {
            // A copy is returned under the lock, so callers cannot change the shared current
            // parameters.
            return new MapParameter(currentMapParameter);
        } finally {
            lock.unlock();
        }
    }

    //</editor-fold>

    //<editor-fold desc="获取全图">

    /**
     * 获取全图.
     *
     * @param param    地图参数。
     * @param outoption 输出参数。
     * @return 鹰眼图。
     */
    public Overview getOverview(MapParameter param, ImageOutputOption outoption) {
        applyImageOutputOption(param, outoption);
        cacheProjectedParameter(param.prjCoordSys);

        Overview overview = new Overview();
        MapImage mapImage = getMapImage(param, outoption);
        overview.imageUrl = mapImage.imageUrl;
        overview.mapName = mapImage.mapParam.name;
        overview.viewBounds = mapImage.mapParam.viewBounds;
        overview.viewer = mapImage.mapParam.viewer;
        overview.lastModified = mapImage.lastModified;

        // Only the parameter caching runs under the lock. Rendering in getMapImage happens outside
        // it.
        lock.lock();
        try {
            cacheMapParameter(mapImage);
            return overview;
        } finally {
            lock.unlock();
        }
    }

    //</editor-fold>

    //<editor-fold desc="量算">

    /**
     * 量算面积
     *
     * @param points  点数组
     * @param measureParam 量算参数
     * @return 面积量算结果
     */

    public MeasureResult measureArea(Point2D[] points, MeasureParameter measureParam) {
        if (measureParam == null) {
            measureParam = new MeasureParameter();
        }
        // A missing coordinate system is filled from the default map parameter. This change is
        // written into the caller's own MeasureParameter object.
        if (measureParam.prjCoordSys == null) {
            measureParam.prjCoordSys = mapParameter.prjCoordSys;
        }
        return MeasuringUtils.measureArea(points, measureParam);
    }

    /**
     * 量算距离
     *
     * @param points  点数组
     * @param measureParam 量算参数
     * @return 距离量算结果
     */

    public MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParam) {
        if (measureParam == null) {
            measureParam = new MeasureParameter();
        }
        // Same fallback as in measureArea: the caller's object is filled in place.
        if (measureParam.prjCoordSys == null) {
            measureParam.prjCoordSys = mapParameter.prjCoordSys;
        }
        return MeasuringUtils.measureDistance(points, measureParam);

    }

    //</editor-fold>

    public MapParameter setDefaultMapParameter(MapParameter mapParam) {
        checkNotNull(mapParam, "mapParameter");
        lock.lock();
        try {
            // A copy is stored, but that stored instance is what gets returned. Changes made by
            // the caller through the return value therefore reach the default.
            this.mapParameter = new MapParameter(mapParam);
            return this.mapParameter;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 视图全图。
     *
     * @param layerName 图层名称
     * @param param     地图参数
     * @param outoption 输出参数
     * @return 视图全图结果
     */

    public MapImage viewEntire(String layerName, MapParameter param, ImageOutputOption outoption) {
        applyImageOutputOption(param, outoption);
        cacheProjectedParameter(param.prjCoordSys);

        MapParameter mapParam = new MapParameter(param);

        MapStatusManager manager = null;
        com.torrerio.mapping.Map map = null;
        com.torrerio.data.Rectangle2D oldViewBounds = null;
        try {
            manager = acquireStatusManager();
            map = manager.getMap();
            mapParam.standardize(this.mapParameter);
            mapParam = manager.updateStatus(mapParam);
            Layers layers = map.getLayers();
            // The pooled map's view bounds are saved here and restored after rendering, so the
            // next user of the map does not inherit this extent.
            oldViewBounds = map.getViewBounds();
            // When the layer exists but has no dataset, the view bounds stay as updateStatus left
            // them and no rectification happens.
            if (layers.contains(layerName)) {
                Dataset dataset = layers.get(layerName).getDataset();
                if (dataset != null) {
                    com.torrerio.data.Rectangle2D bounds = dataset.getBounds();
                    // 将数据集地理范围赋值给地图参数中的可视范围属性，
                    // 设置改正方式为居中，获取真实可视范围设置给地图
                    mapParam.viewBounds = new Rectangle2D(bounds.getLeft(), bounds.getBottom(), bounds.getRight(),
                            bounds.getTop());
                    mapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
                    mapParam = rectifyParameter(mapParam);
                    map.setViewBounds(new com.torrerio.data.Rectangle2D(mapParam.viewBounds.getLeft(),
                            mapParam.viewBounds.getBottom(), mapParam.viewBounds.getRight(),
                            mapParam.viewBounds.getTop()));
                    // The bounds are read back from the map after setViewBounds, so they reflect
                    // what the map actually accepted.
                    mapParam.bounds = new Rectangle2D(map.getViewBounds().getLeft(), map.getViewBounds().getBottom(),
                            map.getViewBounds().getRight(), map.getViewBounds().getTop());
                }
            } else {
                // 图层不在地图上，则个性出图
                // 判断地图是否订制了地理范围（CustomBDEnable）
                // 若订制范围使用订制范围，否则使用配置范围（mapBounds）
                if (map.isCustomBoundsEnabled()) {
                    // view范围依赖地图坐标系（DepOnMapCS），
                    // 地图指定了坐标系内设置的frames范围都是针对地图坐标系
                    mapParam.viewBounds = getProjectedBounds(param, map);
                    // 设置改正方式为居中，获取真实可视范围设置给地图
                    mapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
                    mapParam = rectifyParameter(mapParam);
                    map.setViewBounds(new com.torrerio.data.Rectangle2D(mapParam.viewBounds.getLeft(),
                            mapParam.viewBounds.getBottom(), mapParam.viewBounds.getRight(),
                            mapParam.viewBounds.getTop()));
                    mapParam.bounds = new Rectangle2D(mapParam.viewBounds);
                } else {
                    // 获取地图再图层UGO上的地理范围，若不为０，全图则使用该范围，否则使用配置文件中的配置范围
                    if (map.getBounds().getWidth() > 0) {
                        mapParam.viewBounds = new Rectangle2D(map.getBounds().getLeft(),
                                map.getBounds().getBottom(), map.getBounds().getRight(), map.getBounds().getTop());
                    } else {
                        mapParam.viewBounds = new Rectangle2D(this.mapParameter.bounds);
                    }
                    // 设置改正方式为居中，获取真实可视范围设置给地图
                    mapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
                    mapParam = rectifyParameter(mapParam);
                    map.setViewBounds(new com.torrerio.data.Rectangle2D(mapParam.viewBounds.getLeft(),
                            mapParam.viewBounds.getBottom(), mapParam.viewBounds.getRight(),
                            mapParam.viewBounds.getTop()));
                    // The bounds always come from the map's own extent, even when the view used
                    // the configured bounds above.
                    mapParam.bounds = new Rectangle2D(map.getBounds().getLeft(), map.getBounds().getBottom(),
                            map.getBounds().getRight(), map.getBounds().getTop());
                }
            }

            MapImage mp = createMapImage(mapParam, outoption, map, false);
            if (oldViewBounds != null) {
                map.setViewBounds(oldViewBounds);
            }
            manager.resetLayer();
            MapImage image = cacheMapParameter(mp);
            return image;
        } finally {
            mapPool.release(manager);
        }
    }

    public byte[] getResource(final ResourceParameter resParam, Point2D[] noRotatePoints) {
        // The byte overload asks for encoded image data, while the String overload below asks for
        // a URL and passes no points.
        return getResourceImage(resParam, noRotatePoints, true).imageData;
    }


    public String getResource(final ResourceParameter resParam) {
        return getResourceImage(resParam, null, false).imageUrl;
    }

}
