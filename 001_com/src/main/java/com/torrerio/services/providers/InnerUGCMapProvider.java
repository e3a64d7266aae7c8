/*
 * Serves one named map from a workspace as a source of images, tiles, queries and vector styles.
 * It renders map images and tiles and stores them in one of several on-disk cache layouts, runs
 * SQL, distance, geometry, bounds and nearest-feature queries over the map's layers, draws symbol
 * previews, and builds vector tiles and their styles. The constructor resolves settings and the
 * cache version, then initialize opens the map once to capture a default MapParameter, map hash
 * codes and the cache origin rectangle. Each render or query borrows a MapStatusManager through
 * acquireStatusManager, applies a MapParameter with updateStatus, and every acquisition shown is
 * paired with mapPool.release in a finally block. Shared state includes the default parameter, the
 * last rendered parameter, per-projection parameters, the hash-code table and the in-memory tile
 * cache.
 */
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
import com.torrerio.chart.ChartQuery;
import com.torrerio.chart.ChartQueryParameter;
import com.torrerio.chart.ChartQueryResult;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Resources;
import com.torrerio.data.Size2D;
import com.torrerio.data.SymbolLibrary;
import com.torrerio.data.SymbolLineLibrary;
import com.torrerio.data.SymbolMarker;
import com.torrerio.data.SymbolMarkerLibrary;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.providers.util.ChartUtil;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.ImageType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.GTLayerConversion;
import com.torrerio.services.util.InvokeStatisticsUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;
import com.torrerio.services.util.cache.SimpleCacheHelperImpl;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.w3c.dom.NodeList;
import com.torrerio.mapping.MapColorMode;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.GeometryType;
import java.util.Optional;
import java.util.Set;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.PngjWriter;
import com.torrerio.services.util.Quantize;
import java.io.FilenameFilter;
import org.apache.commons.io.IOUtils;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeoText3D;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.TextStyle;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.opengis.feature.type.Name;
import com.torrerio.data.DatasetType;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.JoinType;
import com.torrerio.services.providers.util.UGCGeoToolsCommontypesConversion;
import org.apache.commons.lang3.ArrayUtils;
import org.geotools.data.Join;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.filter.spatial.DefaultCRSFilterVisitor;
import org.geotools.filter.spatial.ReprojectingFilterVisitor;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.filter.text.ecql.ECQLCompiler;
import org.geotools.filter.visitor.SpatialFilterVisitor;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.analyst.spatialanalyst.BufferEndType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.services.components.commontypes.LinkItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.iobjects.cache.CacheServer;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.providers.util.CartoCSSConverter;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.util.VectorTileUtil;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * 支持ugd、udb类型数据地图服务
 */

class InnerUGCMapProvider implements Disposable {

    /**
     * 查询模式
     */

    private enum QueryMode {
        /**
         * doQuery branches on these values. SQL runs an attribute query and BOUNDS restricts to a
         * rectangle. DISTANCE and FINDNEAREST run a distance query; GeoTools layers use a JTS
         * buffer with INTERSECT instead. GEOMETRY applies the caller's spatial relation.
         */
        SQL, DISTANCE, GEOMETRY, FINDNEAREST, BOUNDS
    }

    private static final double tolerance = 1.0e-9;
    /**
     * getCursorType switches to a DYNAMIC cursor only when the start record it is given exceeds
     * this value; 50000 itself still gets STATIC.
     */
    private static final int DYNAMIC_CURSOR_THRESHOLD = 50000;
    private static final String SEPARATOR = "___";
    private static final String MAP_NAME_KEY = "mapName";
    private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
    private static final String ALBERS_PROJECTION = "Albers";
    private static final String MAP_PARAMETER_KEY = "mapParameter";
    private static final String RESOURCES_KEY = "resources";
    /**
     * Compared case-insensitively with the resource output format name in getResourceImage, so GIF
     * output goes through writeGif instead of ImageIO.
     */
    private static final String GIF_FORMAT = "GIF";
    private static final double HALF_CIRCLE_DEGREES = 180.0;

    /**
     * Every log line and exception message in this class is looked up here by a
     * UGCMapProviderResource key, some of them with arguments such as a layer or folder name.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.UGCMapProviderResource");
    /**
     * Static and package-visible, so one logger is shared by every instance; message keys are
     * resolved through resourceManager.
     */
    static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, resourceManager);

    /**
     * Built from the caller's settings in the constructor and then given this map's name. The
     * output path and site, cache settings, DPI, highlight styles, expect-count default and data
     * projection type are all read from it.
     */
    private UGCMapProviderSetting setting = null;

    // web上的相对路径
    private String cacheKey;
    /**
     * Filesystem root for cache, resource and vector tile output. The constructor makes sure it
     * ends with File.separator, and that the web-facing cacheKey declared beside it ends with a
     * slash, so later code appends relative parts directly.
     */
    private String baseUrl;


    private String mapName;

    /**
     * Workspace the map is opened from. Symbol resources for getResourceImage and map saving in
     * updateMap both go through it.
     */
    private Workspace workspace;

    /**
     * Default parameter captured by initialize. It is the base for standardize and
     * rectifyParameter, the source of the map coordinate system for queries and measurements, and
     * the parameter the pool is asked for in acquireStatusManager. setDefaultMapParameter replaces
     * it under lock.
     */
    private MapParameter mapParameter;

    /**
     * The default parameter with viewBounds and viewer cleared, scale set to zero and rectify type
     * BYVIEWBOUNDS. matchesBaseParameter blanks the same view fields on a request and compares the
     * two.
     */
    private MapParameter cachedMapParameter;

    /**
     * Holds, for the current thread's request, the matchesBaseParameter result (image requests) or
     * true (queries); acquireStatusManager passes it to the pool and reads a missing value as
     * false.
     */
    private ThreadLocal<Boolean> threadFlag = new ThreadLocal<>();

    /**
     * Per-projection parameters, created lazily by cacheProjectedParameter and read by
     * selectMapParameter and getProjectedBounds. Lookups depend on PrjCoordSys equals and
     * hashCode, and no entry is ever removed.
     */
    private Map<PrjCoordSys, MapParameter> parameterByCoordSys = new HashMap<>();

    /**
     * Parameter of the most recently rendered image, set by cacheMapParameter and copied out under
     * lock by getMapParameter; it starts out equal to the default parameter.
     */
    private MapParameter currentMapParameter;

    /**
     * Output option whose back and fore colours buildMapParameter fills from the map's background
     * style during initialize.
     */
    private ImageOutputOption outputOption;

    /**
     * Guards replacement of the default parameter, copies of currentMapParameter, the overview
     * update, and the whole of symbol resource generation in getResourceImage.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Pool of map instances handed out as MapStatusManager objects. initialize shrinks it to a
     * single map when the map contains a chart layer.
     */
    private MapPool mapPool = null;

    /**
     * Converts cache paths to URLs, computes cache file names, generates compact cache tiles and
     * clears cached tiles; initialize wraps it with InvokeStatisticsUtil.
     */
    private UGCCacheTool cacheTool = null;

    /**
     * Reads images from version 5.0 caches in getCachedMapImage before the computed path is tried,
     * and clears such caches for a rectangle.
     */
    private MapCacheV5Helper mapCacheV5Helper = null;

    /**
     * Supplies temporary image file names and the temp key that getCacheKey hashes. It is created
     * at the start of initialize, before anything reads it.
     */
    private ImageCacheHelper imageCacheHelper;
    /**
     * Serves the VERSION_31 path layout and cache clearing. It receives a parameter built from the
     * default parameter after the layer tree has been collected.
     */
    private SimpleCacheHelper simpleCacheHelper;
    /**
     * Maps getCacheKey results (the hash of a temp key for a parameter plus format) to the map
     * hash string used in cache paths. initialize seeds PNG and GIF entries for the default
     * parameter, and computeCachePath adds entries on demand.
     */
    private Map<String, String> hashCodeCache = new HashMap<>();

    /**
     * URL form of the map name from TileTool.encodeMapName; fillImage, getTileImage and
     * getResourceImage substitute it for the raw name in the URLs they return.
     */
    private String encodedMapName = null;
    /**
     * When true, cache reads go through the compact store in loadImageFromFile, and misses call
     * cacheTool.generate with StorageType.Compact.
     */
    private boolean useCompactCache = false;

    /**
     * Selects how compact cache entries are read. True extracts them to individual files first.
     * False reads the bytes into memory with MapCacheBuilder and returns no URL.
     */
    private boolean extractCacheFiles = false;

    /**
     * Origin rectangle for cache tile numbering; its left and top edges are subtracted from view
     * bounds when tile rows and columns are derived. Set by loadCacheBounds.
     */
    private Rectangle2D cacheBounds = null;

    /**
     * Text of the first sml:HashCode element in the map's .sci file, when one exists; if set, it
     * replaces the computed hash in every cache path.
     */
    private String cacheVersionText = null;

    /**
     * Resolved once in the constructor from the cache version text or the cache mode. It selects
     * the path layout in computeCachePath and the reader in loadImageFromFile.
     */
    private CacheVersion cacheVersion = CacheVersion.DEFAULT;
    /**
     * Filled from isIgnoreHashcodeWhenUseCache. When true and compact cache is off,
     * computeCachePath falls back through resolveExistingFile, and the 5.0 layout leaves the hash
     * out of the folder name.
     */
    private boolean hashInFileName;
    /**
     * False when the settings disable caching; isCacheEnabled requires both this and the request's
     * cacheEnabled flag.
     */
    private boolean cacheAllowed = true;
    /**
     * Per-layer exclusion configuration read by getExcludedFields; fields listed there are left
     * out of native query results.
     */
    private ExcludedFieldsInMap excludedFields;
    /**
     * Layer name to DatasetInfo, filled by buildMapParameter for top-level layers and for the
     * direct children of layer groups. A later layer with the same name overwrites an earlier one.
     */
    private Map<String, DatasetInfo> datasetInfos = Maps.newHashMap();
    /**
     * Builds every GeoTools filter, sort clause and feature-id filter used on the GeoTools query
     * path.
     */
    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2();
    /**
     * In-memory store of rendered tile groups used by getTileImage; clearCache removes entries for
     * a rectangle.
     */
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
        // The three checks throw IllegalArgumentException with a localized message before any
        // field changes. mapPool and mapCacheV5Helper are stored without checks.
        checkNotNull(ugoWorkspace, "ugoWorkspace");
        checkNotNull(mapName, "mapName");
        checkNotNull(mapProviderSetting, "mapProviderSetting");
        this.workspace = ugoWorkspace;
        this.mapName = mapName;
        this.mapPool = mapPool;
        this.mapCacheV5Helper = mapCacheV5Helper;
        // useCompactCache, hashInFileName and cacheAllowed are read from the caller's settings
        // object; everything later is read from the new setting instance built from it.
        this.useCompactCache = mapProviderSetting.isUseCompactCache();
        this.hashInFileName = mapProviderSetting.isIgnoreHashcodeWhenUseCache();
        this.cacheAllowed = !mapProviderSetting.isCacheDisabled();
        this.setting = new UGCMapProviderSetting(mapProviderSetting);
        this.excludedFields = mapProviderSetting.getMapFieldExcluded(mapName);
        // setName is called on the new instance, not on the caller's object.
        this.setting.setName(this.mapName);
        if (setting != null) {
            // Output path and output site are both mandatory; either one missing aborts
            // construction with IllegalArgumentException.
            checkNotNull(setting.getOutputPath(), "mapConfig.getOutputPath");
            this.baseUrl = Tool.getOutputPath(setting.getOutputPath());
            checkNotNull(setting.getOutputSite(), "mapConfig.getOutputSite");
            this.cacheKey = setting.getOutputSite();
            extractCacheFiles = setting.isExtractCacheToFile();
        }
        // Both prefixes end with a separator after this, so concatenations such as baseUrl +
        // "cache/" and cacheKey + "resources" form valid paths.
        if (!cacheKey.endsWith("/")) {
            cacheKey += "/";
        }
        if (!baseUrl.endsWith(File.separator)) {
            baseUrl += File.separator;
        }
        encodedMapName = TileTool.encodeMapName(mapName);
        // An explicit cache version wins over the cache mode. "3.1", "4.0" and "5.0" select
        // VERSION_31, VERSION_40 and VERSION_50, and any other text selects DEFAULT. Without
        // version text, the cache mode name is used; with neither, the DEFAULT from the field
        // initializer stays.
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
            // CacheMode.valueOf throws for a name that is not a constant; that is logged and
            // treated as DEFAULT. SIMPLE selects the 3.1 layout and UGC the 4.0 layout.
            try {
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
        // Runs last because it reads baseUrl, cacheKey, setting, workspace and mapPool, all
        // assigned above. An exception here means the object is never constructed.
        initialize();
    }

    public Workspace getUgoWorkspace() {
        return workspace;
    }

    /**
     * A zero maxScale means unlimited, so a zero in any non-null layer ends the scan with 0;
     * otherwise the largest value wins. Layers with 0.0002 and 0.001 give 0.001, and adding a
     * layer at 0 gives 0. Every entry must be a UGCLayer or the cast throws.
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
     * Running minimum of the layers' minScale. A zero in any non-null layer returns 0, and when
     * there is no non-null layer the starting infinity is also turned into 0. Values 0.00001 and
     * 0.00005 give 0.00001.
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
        if (Double.isInfinite(result)) {
            result = 0;
        }
        return result;
    }


    /**
     * Compares raw bits, so only positive 0.0 counts as zero; -0.0 and tiny values such as 1e-300
     * do not end the scale scans.
     */
    private static boolean isZero(double value) {
        return Double.doubleToRawLongBits(value) == 0L;
    }

    /**
     * 文本属性过滤查询
     *
     * @param params 查询参数
     * @return 查询结果
     */
    public QueryResult queryBySQL(QueryParameterSet params) {
        // No geometry, distance or bounds are passed. doQuery validates the set, fills a default
        // expect count and runs each named layer's attribute filter.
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
        // Distances of 1e-10 or less, including zero and negatives, are rejected with a logged
        // warning before any map is borrowed.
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
        // doQuery turns the bounds into a rectangle query on native layers and a bounding-box
        // filter on GeoTools layers.
        return doQuery(null, 0, bounds, params, null, QueryMode.BOUNDS);
    }


    /**
     * 内部缓存清除
     *
     * @param bounds 范围
     */
    public void clearCache(Rectangle2D bounds) {
        // Derives one value from the default parameter: view width times scale, divided by viewer
        // width in pixels. With view width 1000, scale 0.001 and a 500-pixel viewer it is 0.002.
        // cacheTool clears with that value once per tile size. The temporary image cache is then
        // cleared for the whole map, and the simple cache and in-memory tile groups for the
        // bounds.
        Rectangle2D rect = mapParameter.bounds;
        double bds = (mapParameter.viewBounds.width() * mapParameter.scale) / mapParameter.viewer.getWidth();
        int[] tileSizes = new int[]{64, 128, 256, 512, 1024};
        for (int s : tileSizes) {
            this.cacheTool.clearCache(mapName, s, bds, rect, bounds);
        }
        this.imageCacheHelper.clearCache(mapName);
        this.simpleCacheHelper.clearCache(mapName, bounds);
        clearMemoryCache(bounds);
    }

    private void clearMemoryCache(Rectangle2D bounds) {
        tileImageCache.clear(bounds);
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
        // Both the geometry and the relation are required. Native layers receive the relation by
        // name, and GeoTools layers get it as a spatial filter from buildSpatialFilter.
        checkNotNull(geometry, "geometry");
        checkNotNull(spatialQueryMode, "spatialQueryMode");
        return doQuery(geometry, 0, null, params, spatialQueryMode, QueryMode.GEOMETRY);
    }

    public String getName() {
        return mapName;
    }

    public MapParameter getDefaultMapParameter() {
        // Returns a new MapParameter built from the stored default rather than the stored object.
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
        // A missing output option becomes a default one, so later code can read its format and
        // transparency.
        if (outoption == null) {
            outoption = new ImageOutputOption();
        }
        // Validates the viewer and map name (IllegalArgumentException otherwise). Any back or fore
        // colour is copied into the caller's mapParam before the working copy is made, so the copy
        // carries those colours.
        applyImageOutputOption(mapParam, outoption);

        MapParameter mapParameter = new MapParameter(mapParam);
        // 判断是否为默认参数获取图片
        boolean notDefaultParameter = matchesBaseParameter(mapParameter);
        this.threadFlag.set(notDefaultParameter);
        try {
            // These steps run only when the flag is false: the projection-specific parameter is
            // prepared, the copy is standardized against the default and rectified, and the disk
            // cache is tried. A request whose flag is true skips all of them and is rendered
            // directly.
            if (!notDefaultParameter) {
                cacheProjectedParameter(mapParam.prjCoordSys);
            }
            // The caller's rectify type is kept aside because rectifyParameter may choose another.
            // It is written back both to the rectified parameter and to the returned image's
            // parameter.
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
                // BUFFEREDIMAGE requests never read the disk cache. Every other return type may
                // return a cached image before any map is borrowed.
                if (!param.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                    MapImage image = getCachedMapImage(param, outoption, null, false);
                    if (image != null) {
                        return image;
                    }

                }
            }

            MapStatusManager manager = null;
            try {
                // The pooled map receives the working parameter through updateStatus, renders it,
                // and has its layers reset before the next borrower gets it. The returned image
                // reports the parameter updateStatus returned.
                manager = acquireStatusManager();
                MapParameter param2 = manager.updateStatus(param);
                MapImage mapImage = createMapImage(param, outoption, manager.getMap(), false);
                manager.resetLayer();
                // cacheMapParameter records the image's parameter as current before mapParam is
                // replaced by param2.
                MapImage image = cacheMapParameter(mapImage);

                image.mapParam = param2;
                image.mapParam.rectifyType = type;

                return image;
            } finally {
                // Runs even when rendering throws, so the pooled map is always handed back.
                mapPool.release(manager);
            }
        } finally {
            // Clears the per-thread flag so a reused thread starts its next request with no value,
            // which acquireStatusManager reads as false.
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
        // Viewers wider than 512 pixels are not served as tiles and take the whole-image path,
        // including its own option handling.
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
                    // Passing true lets computeCachePath build the 5.0 tile layout; getMapImage
                    // passes false here.
                    MapImage image = getCachedMapImage(param, outoption, null, true);
                    if (image != null) {
                        return image;
                    }
                }
            }
            // Tiles are served out of rendered groups: the key identifies the group holding this
            // tile, and on a miss the CreateBigImageTask renders the whole group once. content
            // carries the tile image and the map hash recorded by that task.
            MapTileImageCache.TileGroupKey k = tileImageCache.getKey(param, outoption);
            MapTileImageCache.TileImageContent content = tileImageCache.getTileImage(k, param, new CreateBigImageTask(param, outoption, k));
            MapImage tileImage = content == null ? null : content.tileImage;

            // A tile that has a BufferedImage but no encoded bytes is encoded now and written to
            // disk so the next request finds a file. It keeps the BufferedImage only for
            // BUFFEREDIMAGE requests.
            if (tileImage != null && tileImage.imageData == null && tileImage.image != null) {
                // 情况可能有两种----之前缓存的时候并没有编码图片，所以这里需要重新编码
                tileImage.mapParam = new MapParameter(param);
                tileImage.imageData = encodeImage(tileImage.image, outoption);
                if (!ReturnType.BUFFEREDIMAGE.equals(tileImage.mapParam.returnType)) {
                    tileImage.image = null;
                }
                String tileImageFullPath = "";
                // With caching on, the path comes from computeCachePath, with the group's map hash
                // as the fallback name. Backslashes become slashes, missing parent folders are
                // created, and an existing file is never overwritten.
                if (isCacheEnabled(param)) {
                    tileImageFullPath = computeCachePath(tileImage.mapParam, outoption, null, true, content.ugcHashcode);
                    if (tileImageFullPath != null && tileImageFullPath.length() > 0) {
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
                        if (!tileFile.exists()) {
                            writeBytesToFile(tileImageFullPath, tileImage.imageData);
                        }
                    }

                } else {
                    // Without caching the image goes to a temporary file. Only URL requests write
                    // it, creating missing parent folders first.
                    tileImageFullPath = imageCacheHelper.getTempImageFileName(tileImage.mapParam, outoption);
                    File tileFile = new File(tileImageFullPath);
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
                // FILEURI gets the local path. Other types get a URL whose _t query is the file's
                // last-modified time, so the URL changes whenever the file is rewritten, with the
                // raw map name replaced by its encoded form.
                if (ReturnType.FILEURI.equals(tileImage.mapParam.returnType)) {
                    tileImage.imageUrl = tileImageFullPath;
                } else {
                    tileImage.imageUrl = cacheTool.pathToUrl(tileImageFullPath) + "?_t="
                            + new File(tileImageFullPath).lastModified();
                    if (encodedMapName != null) {
                        tileImage.imageUrl = tileImage.imageUrl.replace(mapName, encodedMapName);
                    }
                }
            }

            // The returned image carries the tile's parameter, custom response and timestamp, plus
            // either the URL for URL requests or the bytes for anything else. A missing tile
            // leaves only the request parameter set.
            MapImage mapImage = new MapImage();
            if (tileImage != null) {
                mapImage.mapParam = tileImage.mapParam;
                mapImage.customResponse = tileImage.customResponse;
                mapImage.lastModified = tileImage.lastModified;
                if (ReturnType.URL.equals(param.returnType)) {
                    mapImage.imageUrl = tileImage.imageUrl;
                } else {
                    mapImage.imageData = tileImage.imageData;
                }
            } else {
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
        // Truncates any existing file, since append is false. Failures are printed and swallowed,
        // and the caller is not told.
        try (FileOutputStream fos = new FileOutputStream(filePath, false)) {
            fos.write(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes updateMap calls only. It is separate from lock, so renders and getMapParameter do
     * not wait on a save.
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
            // Order matters: the update lock is taken first, the workspace observer is paused
            // around the save, and both are undone in finally blocks in reverse order.
            updateLock.lock();
            try {
                WorkspaceContainer.pauseWorkspaceObserver(workspace);
                MapStatusManager manager = null;
                try {
                    manager = acquireStatusManager();
                    // The parameter is applied to a pooled map and that map is saved to the
                    // workspace; the method returns exactly what WorkspaceContainer.saveMap
                    // reports.
                    manager.updateStatus(mapParari);
                    com.torrerio.mapping.Map map = manager.getMap();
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

    /**
     * Builds a new MapParameter from the last rendered parameter while the lock is held. It is the
     * default parameter until something has been rendered.
     */
    public MapParameter getMapParameter() {
        lock.lock();
        try {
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
        // outoption must not be null here: applyImageOutputOption throws for null, while
        // getMapImage substitutes a default. Validation and projection caching run here and may
        // run again inside getMapImage.
        applyImageOutputOption(param, outoption);
        cacheProjectedParameter(param.prjCoordSys);

        // Only the URL, map name, view bounds, viewer and timestamp of the rendered image are
        // copied into the overview; image bytes are not.
        Overview overview = new Overview();
        MapImage mapImage = getMapImage(param, outoption);
        overview.imageUrl = mapImage.imageUrl;
        overview.mapName = mapImage.mapParam.name;
        overview.viewBounds = mapImage.mapParam.viewBounds;
        overview.viewer = mapImage.mapParam.viewer;
        overview.lastModified = mapImage.lastModified;

        // Records the rendered parameter as current again, this time while holding the lock.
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
        // A missing parameter object becomes a default one, and a missing coordinate system falls
        // back to the default map's. The caller's measureParam is modified in place when it lacks
        // a system.
        if (measureParam == null) {
            measureParam = new MeasureParameter();
        }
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
        // Same defaults as measureArea; MeasuringUtils.measureDistance then does the measuring.
        if (measureParam == null) {
            measureParam = new MeasureParameter();
        }
        if (measureParam.prjCoordSys == null) {
            measureParam.prjCoordSys = mapParameter.prjCoordSys;
        }
        return MeasuringUtils.measureDistance(points, measureParam);

    }

    //</editor-fold>

    public MapParameter setDefaultMapParameter(MapParameter mapParam) {
        // Stores a new MapParameter built from mapParam under lock and returns that stored object
        // itself, so later changes to the returned value reach the default. Tables built from the
        // old default, such as the cached base and per-projection parameters, are not rebuilt.
        checkNotNull(mapParam, "mapParameter");
        lock.lock();
        try {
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
        // Validates the request and prepares the projection-specific parameter first;
        // getProjectedBounds below reads the entry that cacheProjectedParameter stores.
        applyImageOutputOption(param, outoption);
        cacheProjectedParameter(param.prjCoordSys);

        MapParameter mapParam = new MapParameter(param);

        MapStatusManager manager = null;
        com.torrerio.mapping.Map map = null;
        com.torrerio.data.Rectangle2D oldViewBounds = null;
        try {
            manager = acquireStatusManager();
            map = manager.getMap();
            // The request is standardized against the default and applied to the pooled map;
            // updateStatus returns the parameter that the rest of the method adjusts.
            mapParam.standardize(this.mapParameter);
            mapParam = manager.updateStatus(mapParam);
            Layers layers = map.getLayers();
            // The map comes from a pool, so its view bounds are remembered here and put back after
            // rendering.
            oldViewBounds = map.getViewBounds();
            // Three cases choose the full extent. A layer on the map uses its dataset bounds;
            // otherwise custom map bounds are used (projected when needed), or else the map
            // bounds. A layer with no dataset leaves the parameter as updateStatus returned it.
            if (layers.contains(layerName)) {
                Dataset dataset = layers.get(layerName).getDataset();
                if (dataset != null) {
                    com.torrerio.data.Rectangle2D bounds = dataset.getBounds();
                    // 将数据集地理范围赋值给地图参数中的可视范围属性，
                    // 设置改正方式为居中，获取真实可视范围设置给地图
                    mapParam.viewBounds = new Rectangle2D(bounds.getLeft(), bounds.getBottom(), bounds.getRight(),
                            bounds.getTop());
                    // BYVIEWBOUNDS makes rectifyParameter work from the dataset extent just set.
                    // Its result is pushed to the map, and the map's resulting view bounds become
                    // the parameter's bounds.
                    mapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
                    mapParam = rectifyParameter(mapParam);
                    map.setViewBounds(new com.torrerio.data.Rectangle2D(mapParam.viewBounds.getLeft(),
                            mapParam.viewBounds.getBottom(), mapParam.viewBounds.getRight(),
                            mapParam.viewBounds.getTop()));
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
                    mapParam.bounds = new Rectangle2D(map.getBounds().getLeft(), map.getBounds().getBottom(),
                            map.getBounds().getRight(), map.getBounds().getTop());
                }
            }

            // Renders with dynamic effects left on (disposeDynamicEffect false). The view bounds
            // are then restored and the layers reset before the map returns to the pool.
            MapImage mp = createMapImage(mapParam, outoption, map, false);
            if (oldViewBounds != null) {
                map.setViewBounds(oldViewBounds);
            }
            manager.resetLayer();
            return cacheMapParameter(mp);
        } finally {
            mapPool.release(manager);
        }
    }

    /**
     * Returns only the bytes. Points, when given, are drawn instead of the default shape and
     * change the cached file name.
     */
    public byte[] getResource(final ResourceParameter resParam, Point2D[] noRotatePoints) {
        return getResourceImage(resParam, noRotatePoints, true).imageData;
    }


    /**
     * Returns only the URL: no bytes are read and the default shape is drawn.
     */
    public String getResource(final ResourceParameter resParam) {
        return getResourceImage(resParam, null, false).imageUrl;
    }
    private static final double EPSILON = 1e-09;

    private MapImage getResourceImage(ResourceParameter resourceParameter, Point2D[] points, boolean needMapImageData) {
        // Rejects a missing parameter, type or style and non-positive sizes before workspace
        // resources are read.
        validateResourceParameter(resourceParameter);

        Resources resources = workspace.getResources();
        ResourceType type2 = resourceParameter.type;
        Style style = resourceParameter.style;
        // Here format holds the requested width in pixels and is used as the image width
        // throughout; fambyName holds the output format.
        int format = resourceParameter.width;
        int height = resourceParameter.height;

        MapImage mapImage = new MapImage();

        // The lookup, drawing and file write all run while the lock is held, so two requests for
        // the same symbol file cannot write it at the same time.
        lock.lock();
        try {
            // DEFAULT, EPS, EMF and PDF are drawn as PNG. The lower-cased name becomes the file
            // extension and is also the name handed to ImageIO.
            String fambyName = resourceParameter.outputOption.format.name();

            if (fambyName.equalsIgnoreCase("DEFAULT") || fambyName.equalsIgnoreCase("EPS")
                    || fambyName.equalsIgnoreCase("EMF")
                    || fambyName.equalsIgnoreCase("PDF")) {
                fambyName = "png";
                logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_PICFORMAT_DEFAULT);
            }
            StringBuilder filePathBuilder = new StringBuilder();
            StringBuilder urlPathBuilder = new StringBuilder();
            Point2Ds point2Ds = new Point2Ds();
            if (null != points) {
                for (Point2D aPoint : points) {
                    point2Ds.add(new com.torrerio.data.Point2D(aPoint.x, aPoint.y));
                }
            }
            // 背景位图的参数设置
            com.torrerio.data.Point2D topleft = new com.torrerio.data.Point2D(0, 0);
            com.torrerio.data.Point2D bottomleft = new com.torrerio.data.Point2D(0, height);
            com.torrerio.data.Point2D buttomright = new com.torrerio.data.Point2D(format, height);
            com.torrerio.data.Point2D topright = new com.torrerio.data.Point2D(format, 0);
            // BMP and JPG get images without an alpha channel (RGB and 3-byte BGR); every other
            // format draws onto ARGB so transparent output keeps its alpha.
            BufferedImage backgroundBi = new BufferedImage(format, height, BufferedImage.TYPE_INT_ARGB);
            if (resourceParameter.outputOption.format.equals(OutputFormat.BMP)) {
                backgroundBi = new BufferedImage(format, height, BufferedImage.TYPE_INT_RGB);
            } else if (resourceParameter.outputOption.format.equals(OutputFormat.JPG)) {
                backgroundBi = new BufferedImage(format, height, BufferedImage.TYPE_3BYTE_BGR);
            }
            // 符号图片的存储路径
            filePathBuilder.append(baseUrl);
            filePathBuilder.append("resources").append(File.separator);
            // Captured before the map name is appended, so the containment check below compares
            // against the resources folder itself.
            File resourcesDir = new File(filePathBuilder.toString());
            // 地图名称
            if (null != resourceParameter.mapName && resourceParameter.mapName.length() > 0) {
                filePathBuilder.append(resourceParameter.mapName);
            } else {
                filePathBuilder.append(mapName);
            }
            filePathBuilder.append(File.separator);
            filePathBuilder.append(type2.name()).append(File.separator);

            urlPathBuilder.append(cacheKey).append("resources").append("/");
            // 地图名称
            if (null != resourceParameter.mapName && resourceParameter.mapName.length() > 0) {
                urlPathBuilder.append(resourceParameter.mapName);
            } else {
                urlPathBuilder.append(mapName);
            }
            urlPathBuilder.append("/");
            urlPathBuilder.append(type2.name()).append("/");

            // 目录不存在时创建
            File fileDir = new File(filePathBuilder.toString());
            // The request's mapName can contain path segments. A value such as ../x resolves
            // outside the resources folder and is rejected before any folder is created.
            if (!isWithinDirectory(resourcesDir, fileDir)) {
                throw new IllegalArgumentException(resourceManager
                                .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_CREATEFILEDIR_FAILD,
                                        fileDir.getName()));
            }
            // A folder that cannot be created aborts with IllegalStateException instead of failing
            // later during the write.
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    throw new IllegalStateException(resourceManager
                                    .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_CREATEFILEDIR_FAILD,
                                            fileDir.getName()));
                }
            }

            // Only the symbol id matching the resource type enters the name; the other style ids
            // still change the style hash.
            if (type2.equals(ResourceType.SYMBOLMARKER)) {
                filePathBuilder.append(style.markerSymbolID);
                urlPathBuilder.append(style.markerSymbolID);
            } else if (type2.equals(ResourceType.SYMBOLLINE)) {
                filePathBuilder.append(style.lineSymbolID);
                urlPathBuilder.append(style.lineSymbolID);
            } else if (type2.equals(ResourceType.SYMBOLFILL)) {
                filePathBuilder.append(style.fillSymbolID);
                urlPathBuilder.append(style.fillSymbolID);
            }

            // File names are keyed by the style hash plus the hash of ",width,height,transparent";
            // for an opaque 32 by 24 image that string is ",32,24,false". The int sum may wrap,
            // which only changes the number in the name.
            int styleHashCode = style.hashCode();
            styleHashCode += new StringBuilder().append(",").append(format).append(",").append(height).append(",")
                    .append(resourceParameter.outputOption.transparent).toString().hashCode();
            urlPathBuilder.append("_").append(styleHashCode).append(".").append(fambyName.toLowerCase());
            filePathBuilder.append("_").append(styleHashCode);

            // Custom points add their own hash to the file name only.
            if (points != null) {
                HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
                filePathBuilder.append("_").append(hashCodeBuilder.append(points).toHashCode());
            }
            filePathBuilder.append(".").append(fambyName.toLowerCase());
            File file = new File(filePathBuilder.toString());
            // 资源 url 中的地图名称替换为编码后的名称
            String resourceEncodedUrl = urlPathBuilder.toString().replace(mapName, encodedMapName);
            // 缓存中存在此标注的图片
            if (file.exists()) {
                if (needMapImageData) {
                    try {
                        mapImage.imageData = FileUtils.readFileToByteArray(file);
                    } catch (IOException ioException) {
                        mapImage.imageData = null;
                    }
                }
                mapImage.imageUrl = resourceEncodedUrl;
                return mapImage;
            }

            if (type2.equals(ResourceType.SYMBOLMARKER)) {
                // 取点符号库
                SymbolMarkerLibrary markerlibrary = resources.getMarkerLibrary();
                // 创建一个GeoPoint来组合样式
                GeoPoint geopiont = new GeoPoint();

                // 先按照style的构造样式
                GeoStyle pointgeostyle = CommontypesConversion.getUGOStyle(style);
                // 符号大小为图片较短边的1/4
                int imgSizeRate = format < height ? format : height;
                // For a 64 by 48 image the shorter side is 48, so the marker is 12 by 12.
                pointgeostyle.setMarkerSize(new Size2D(imgSizeRate / 4.0, imgSizeRate / 4.0));
                geopiont.setStyle(pointgeostyle);
                if (markerlibrary.contains(style.markerSymbolID)) {
                    // 查询符号库
                    SymbolMarker symbolmarker = markerlibrary.findSymbol(style.markerSymbolID);
                    // 符号原点按 50000 的比例换算到图片坐标
                    geopiont.setX(symbolmarker.getOrigin().getX() / 50000.0d * format);
                    geopiont.setY(symbolmarker.getOrigin().getY() / 50000.0d * height);
                } else {
                    // Ids missing from the library other than 0 and -1 are rejected with
                    // IllegalArgumentException.
                    if (style.markerSymbolID != 0 && style.markerSymbolID != -1) {
                        throw new IllegalArgumentException(resourceManager.getMessage(
                                        UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_SYMBOLID_OUT));
                    }
                    // 不在符号库中的 0 或 -1 号符号画在中心点
                    geopiont.setX(format / 2.0);
                    geopiont.setY(height / 2.0);
                }
                // For transparent PNG requests drawGeometry writes the file itself; other formats
                // are drawn onto backgroundBi and written further down.
                this.drawGeometry(geopiont, resources, backgroundBi.getGraphics(), filePathBuilder.toString(),
                        resourceParameter);
                geopiont.dispose();
            } else if (type2.equals(ResourceType.SYMBOLLINE)) {
                // 直线的画法
                SymbolLineLibrary lineLibrary = resources.getLineLibrary();
                // 默认画一条对角线
                if (null == points) {
                    // Runs from (0,0) to (width,height), top-left to bottom-right in image
                    // coordinates.
                    point2Ds.add(topleft);
                    point2Ds.add(buttomright);
                }
                // A library line symbol draws itself onto the image. Ids 0 to 5 outside the
                // library are drawn as a plain GeoLine with the converted style, and any other id
                // throws.
                if (lineLibrary.contains(style.lineSymbolID)) {
                    lineLibrary.findSymbol(style.lineSymbolID).draw(backgroundBi, point2Ds,
                            CommontypesConversion.getUGOStyle(style));
                } else {
                    if (style.lineSymbolID < 0 || style.lineSymbolID > 5) {
                        throw new IllegalArgumentException(resourceManager.getMessage(
                                                UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_SYMBOLID_OUT));
                    }

                    com.torrerio.data.Geometry tmpGeo = new GeoLine(point2Ds);
                    tmpGeo.setStyle(CommontypesConversion.getUGOStyle(style));

                    backgroundBi.getGraphics().fillRect(0, 0, format, height);
                    this.drawGeometry(tmpGeo, resources, backgroundBi.getGraphics(), filePathBuilder.toString(),
                            resourceParameter);
                    tmpGeo.dispose();
                }
            } else if (type2.equals(ResourceType.SYMBOLFILL)) {
                // symbolfill的画法
                SymbolLibrary fillLibrary = resources.getFillLibrary();
                // Without custom points the region covers the whole image, corners listed
                // top-left, bottom-left, bottom-right, top-right.
                if (null == points) {
                    point2Ds.add(topleft);
                    point2Ds.add(bottomleft);
                    point2Ds.add(buttomright);
                    point2Ds.add(topright);
                }
                // Fill ids 0 to 7 are accepted even when the library lacks them; other missing ids
                // throw IllegalArgumentException.
                if (!fillLibrary.contains(style.fillSymbolID)
                        && (style.fillSymbolID < 0 || style.fillSymbolID > 7)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(
                                            UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_SYMBOLID_OUT));
                }

                com.torrerio.data.Geometry tmpGeo = new GeoRegion(point2Ds);
                tmpGeo.setStyle(CommontypesConversion.getUGOStyle(style));

                backgroundBi.getGraphics().fillRect(0, 0, format, height);
                this.drawGeometry(tmpGeo, resources, backgroundBi.getGraphics(), filePathBuilder.toString(),
                        resourceParameter);
                tmpGeo.dispose();
            }

            // 输出到文件
            try {
                // GIF goes through writeGif so transparency is mapped to white; other non-PNG
                // formats use ImageIO. A write failure is only logged.
                if (!"png".equalsIgnoreCase(fambyName)) {
                    if (GIF_FORMAT.equalsIgnoreCase(fambyName)) {
                        writeGif(backgroundBi, filePathBuilder.toString(),
                                resourceParameter.outputOption.transparent);
                    } else {
                        ImageIO.write(backgroundBi, fambyName, new File(filePathBuilder.toString()));
                    }
                } else {
                    // png 仅在不透明时写出文件
                    if (!resourceParameter.outputOption.transparent) {
                        ImageIO.write(backgroundBi, fambyName, new File(filePathBuilder.toString()));
                    }
                }
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
            // Bytes come from the file when one exists; otherwise the image is encoded in memory,
            // and an encoding failure gives null bytes.
            if (needMapImageData) {
                try {
                    if (file.exists()) {
                        mapImage.imageData = FileUtils.readFileToByteArray(file);
                    } else {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        ImageIO.write(backgroundBi, fambyName, byteArrayOutputStream);
                        mapImage.imageData = byteArrayOutputStream.toByteArray();
                    }
                } catch (IOException ioException) {
                    mapImage.imageData = null;
                }
            }
            mapImage.imageUrl = resourceEncodedUrl;
            return mapImage;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before comparing. Appending a
     * separator keeps /data/resources from matching /data/resources2, and the base folder itself
     * does not count as inside. Any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public QueryResult findNearest(Geometry geometry, double maxDistance, QueryParameterSet queryParamSet) {
        QueryResult result = null;

        checkNotNull(geometry, "geometry");
        // maxDistance must be positive; the same test is repeated once the expect count is
        // resolved.
        if (maxDistance <= 0) {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_MAXDISTANCE_ILLEGALARGUMENT);
            throw new IllegalArgumentException(msg);
        }

        // 只查询属性时也需要先查出几何对象用于计算距离，返回前再去掉
        boolean needRemoveGeom = false;
        // The caller's parameter set is switched to attribute-and-geometry because distances need
        // geometry. needRemoveGeom strips it again at the end, but the caller's object keeps the
        // changed option.
        if (QueryOption.ATTRIBUTE.equals(queryParamSet.queryOption)) {
            queryParamSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
            needRemoveGeom = true;
        }

        // Paging changes below are made on this copy, so the caller's start record and expect
        // count keep their values.
        QueryParameterSet tmpQueryParameter = new QueryParameterSet(queryParamSet);
        // 判断geometry是否正常
        if (geometry.points != null && geometry.points.length > 0) {
            com.torrerio.data.Geometry configurationGeometry = CommontypesConversion.getUGOGeometry(geometry);
            if (null != configurationGeometry) {
                /*
                 * 先从第0条起取至多100000条记录，再根据距离排序取前 expectCount 个
                 */
                applyExpectCount(tmpQueryParameter);
                int expectCount = tmpQueryParameter.expectCount;
                if (maxDistance <= 0 || expectCount <= 0) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_FINDNEARST_PARAMILLEGAL));
                }
                // Candidates are the first 100000 records within maxDistance and are ranked here;
                // records beyond that many are never considered.
                tmpQueryParameter.startRecord = 0;
                tmpQueryParameter.expectCount = 100000;

                tmpQueryParameter.standardize();
                QueryResult queryResult = doQuery(geometry, maxDistance, null, tmpQueryParameter, null, QueryMode.FINDNEAREST);

                // 需要找到最近的k个物体存放在其中
                List<Double> distanceCollection = new ArrayList<Double>();
                List<Integer> geoIndexCollection = new ArrayList<Integer>();
                List<Integer> geoRecordsetsIndexCollection = new ArrayList<Integer>();
                // geoIndexCollection存放的是要素在Recordset中的index
                // geoRecordsetsIndexCollection存放的是要素所属Recordset的位置
                if (null != queryResult && null != queryResult.recordsets && queryResult.totalCount > 0) {
                    // distanceOrder is the smaller of k and the total number of matches. The three
                    // lists stay parallel: entry n holds a distance, the feature's index in its
                    // recordset, and the recordset's index.
                    int distanceOrder = queryResult.totalCount > expectCount ? expectCount : queryResult.totalCount;
                    int geoIndexList = 0;
                    for (int i = 0; i < queryResult.recordsets.length; i++) {
                        Recordset everyrecordsets = queryResult.recordsets[i];
                        if (null == everyrecordsets || null == everyrecordsets.features) {
                            continue;
                        }
                        int rsLen = everyrecordsets.features.length;
                        for (int iRS = 0; iRS < rsLen; iRS++) {
                            Feature feature = everyrecordsets.features[iRS];
                            if (null == feature || null == feature.geometry) {
                                continue;
                            }
                            com.torrerio.data.Geometry compareGeometry = CommontypesConversion.getUGOGeometry(feature.geometry);
                            if (null != compareGeometry) {
                                // 求一点和所有Recordset的Geometry的最短距离，每点对点计算量较大
                                double distance = Geometrist.distance(configurationGeometry, compareGeometry);
                                // 默认点集Collection是插入order个点, 如果点集小于order个新数进来,就直接加入点集
                                if (distanceCollection.size() < distanceOrder) {
                                    distanceCollection.add(distance);
                                    geoIndexCollection.add(iRS);
                                    geoRecordsetsIndexCollection.add(i);
                                    // geoIndexList counts only the initial fills, so it equals the
                                    // final list size, at most distanceOrder, and becomes the
                                    // result's currentCount.
                                    geoIndexList++;
                                } else {
                                    // 否则找到K个点集里面最远的距离，如果新数比其小，则替换
                                    double tmpDistanceMax = Collections.max(distanceCollection);
                                    if (distance < tmpDistanceMax) {
                                        int tmpIndex = distanceCollection.indexOf(tmpDistanceMax);
                                        distanceCollection.remove(tmpIndex);
                                        geoIndexCollection.remove(tmpIndex);
                                        geoRecordsetsIndexCollection.remove(tmpIndex);
                                        distanceCollection.add(distance);
                                        geoIndexCollection.add(iRS);
                                        geoRecordsetsIndexCollection.add(i);
                                    }
                                }
                            }
                        }
                    }
                    if (!distanceCollection.isEmpty()) {
                        // Rebuilds the result around the chosen features, with totalCount set to
                        // distanceOrder.
                        result = buildNearestResult(distanceCollection, geoRecordsetsIndexCollection,
                                geoIndexCollection, queryResult, distanceOrder, geoIndexList);
                        // 把要素按照距离远近进行排序，最近的排第一个
                        sortFeaturesByDistance(result, geometry);
                    } else {
                        logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_FINDNEARST_NORESULT);
                    }
                }
                configurationGeometry.dispose();
            }
        } else {
            logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_GEOMETRY_ILLEGAL);
        }

        if (result == null) {
            result = new QueryResult();
        }

        // Geometry was fetched only for ranking, so it is removed from every returned feature when
        // the caller asked for attributes only.
        if (needRemoveGeom) {
            int sizeI = result.recordsets.length;
            for (int iRecordset = 0; iRecordset < sizeI; iRecordset++) {
                int sizeJ = result.recordsets[iRecordset].features.length;
                for (int jFeature = 0; jFeature < sizeJ; jFeature++) {
                    result.recordsets[iRecordset].features[jFeature].geometry = null;
                }
            }
        }
        return result;
    }

    /**
     * 根据要素到参考要素的距离进行排序
     * 
     * @param queryResult 要素集合
     * @param referGeometry 参考要素
     */
    private void sortFeaturesByDistance(QueryResult queryResult, Geometry referGeometry) {

        // Sorts each recordset on its own, nearest first; the recordsets keep their order.
        if (null == queryResult || null == queryResult.recordsets)
            return;

        for (int i = 0; i < queryResult.recordsets.length; i++) {
            Arrays.sort(queryResult.recordsets[i].features, new FeatureSortComparator(referGeometry));
        }
    }

    /**
     * Orders features by distance to the reference geometry, converting both to workspace
     * geometries on every comparison.
     */
    class FeatureSortComparator implements Comparator<Feature> {

        private Geometry refGeometry;

        FeatureSortComparator(Geometry refGeom) {

            refGeometry = refGeom;
        }

        @Override
        public int compare(Feature f1, Feature f2) {
            // The difference is rounded away from zero so small gaps still order correctly: 0.3
            // gives 1, -0.3 gives -1, and equal distances give 0.
            double dis = distanceBetween(refGeometry, f1.geometry) - distanceBetween(refGeometry, f2.geometry);
            if (dis > 0)
                return (int) Math.ceil(dis);
            if (dis < 0)
                return (int) Math.floor(dis);
            return 0;
        }

        private double distanceBetween(Geometry g1, Geometry g2) {
            return Geometrist.distance(CommontypesConversion.getUGOGeometry(g1), CommontypesConversion.getUGOGeometry(g2));
        }
    }

    /**
     * Releases nothing; the pool, helpers and caches are left as they are.
     */
    @Override
    public void dispose() {
    }

    /**
     * 获取动态投影数据
     *
     * @param mapName 地图名称
     * @return 支持的动态投影坐标系列表
     */
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
        List<PrjCoordSys> dynamicPrjCoordsyses = new ArrayList<>();

        // Three outcomes. A custom data projection lists the supported targets, minus EPSG 4326
        // and 3857 unless the custom type's value is one of those. A map in an earth coordinate
        // system gets a single PCS_ALL entry. A non-earth map gets an empty list.
        if (CloudTransformationUtil.isCustomDataPrjCoordSysType(mapParameter.customPrjCoordSysType)) {
            // 自定义数据类型下，取支持的动态投影坐标系
            dynamicPrjCoordsyses.addAll(CloudTransformationUtil.getSupportedDymicPrjCoordsyses());

            // 若自定义数据投影不是wgs84或墨卡托，则剔除4326、3857
            PrjCoordSysType prjCoordSysType = mapParameter.customPrjCoordSysType;
            if (!(prjCoordSysType.value() == 4326
                    || prjCoordSysType.value() == 3857)) {
                for (Iterator<PrjCoordSys> it = dynamicPrjCoordsyses.iterator(); it.hasNext();) {
                    PrjCoordSys prjCoordSys = it.next();
                    if (prjCoordSys.epsgCode == 4326 || prjCoordSys.epsgCode == 3857) {
                        it.remove();
                    }
                }
            }
        } else if (!PrjCoordSysType.PCS_NON_EARTH.equals(mapParameter.prjCoordSys.type)) {
            // 地图坐标系不是平面坐标系时，可以对地图进行任意投影
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.type = PrjCoordSysType.PCS_ALL;
            dynamicPrjCoordsyses.add(prjCoordSys);
        }

        return dynamicPrjCoordsyses;
    }

    /**
     * 对地图进行多个图表数据集的图表查询。
     *
     * @param chartLayerNames 地图图层的图表数据集名称。
     * @param chartQueryParams 图表查询设置类。
     * @param bounds 地图查询的范围。
     * @return 查询结果。
     * @throws IllegalArgumentException 参数校验失败抛出异常
     */
    public QueryResult queryChart(String[] chartLayerNames, ChartQueryParameterSet chartQueryParams, Rectangle2D bounds) {
        // Runs against a pooled map set to the default parameter, so view changes made by image
        // requests do not affect chart queries.
        checkNotNull(chartLayerNames, "chartLayerNames");
        checkNotNull(chartQueryParams, "chartQueryParams");
        checkNotNull(bounds, "bounds");
        MapStatusManager manager = null;
        try {
            manager = acquireStatusManager();
            manager.updateStatus(this.mapParameter);
            DatasetGroup[] datasetGroups = ChartUtil.getDatasetGroups(manager.getMap(), chartLayerNames);
            ChartQueryParameter[] parameters = ChartUtil.toUGOChartQueryParameters(chartQueryParams.chartQueryParams);
            ChartQueryResult[] chartQueryResult = ChartQuery
                    .query(datasetGroups, CommontypesConversion.toRectangle2D(bounds), parameters, CursorType.STATIC);

            // Paging is passed as start and end indexes, -1 meaning unset. startRecord 10 with
            // expectCount 5 gives 10 and 15; a negative startRecord with expectCount 5 gives -1
            // and 4.
            int start = -1;
            if (chartQueryParams.startRecord >= 0) {
                start = chartQueryParams.startRecord;
            }
            int end = -1;
            if (chartQueryParams.expectCount > 0) {
                end = start + chartQueryParams.expectCount;
            }
            return ChartUtil.fromUGOChartQueryResults(chartQueryResult, start, end);
        } finally {
            mapPool.release(manager);
        }
    }

    /**
     * Ignores its argument; no static-mode state exists here.
     */
    public void setStaticMode(boolean staticMode) {

        // Do nothing.
    }

    /**
     * Exposes the same lock that guards the default and current parameters, for package or
     * subclass code that must coordinate with them.
     */
    protected ReentrantLock getLock() {
        return lock;
    }

    /**
     * A point is out of range when x lies outside -180..180 or y outside -90..90; the bounds
     * themselves are allowed.
     */
    private boolean isInvalidPoint(com.torrerio.data.Point2D po) {
        return (isOutOfRange(po.getX(), 180) || isOutOfRange(po.getY(), 90));
    }

    private boolean isOutOfRange(double value, double range) {
        return (value > range || value < -range);
    }

    /**
     * Returns 0 when either point is out of range. The longitude difference is folded back toward
     * the -180..180 range first: 190 gives 170 and -190 gives 170, and cosine treats both signs
     * alike.
     */
    double sphericalDistance(com.torrerio.data.Point2D po1, com.torrerio.data.Point2D po2, double radius) {
        if (isInvalidPoint(po1) || isInvalidPoint(po2))
            return 0;

        double longitude1 = po1.getX();
        double latitude1 = po1.getY();
        double longitude2 = po2.getX();
        double latitude2 = po2.getY();
        double lgtdistance = longitude1 - longitude2;
        if (lgtdistance < -180) {
            lgtdistance = 360 + lgtdistance;
        } else if (lgtdistance > 180) {
            lgtdistance = 360 - lgtdistance;
        }
        // temp1 ends as cos²a + cos²b + (sin a − sin b)² − 2·cos a·cos b·cos d, the squared chord
        // between two points on a unit sphere. The arc is then 2·asin(chord/2), times radius. For
        // identical points the sum is 2cos² − 2cos² = 0.
        double temp1 = Math.cos(latitude1) * Math.cos(latitude1);
        temp1 += Math.cos(latitude2) * Math.cos(latitude2);
        double temp2 = Math.sin(latitude1) - Math.sin(latitude2);
        temp2 = temp2 * temp2;
        temp1 += temp2;
        temp2 = Math.cos(latitude1) * Math.cos(latitude2);
        temp2 *= Math.cos(lgtdistance);
        temp1 -= 2 * temp2;

        // Rounding can push the sum slightly below zero; clamping keeps sqrt from returning NaN.
        if (temp1 < 0)
            temp1 = 0;
        return 2 * Math.asin(Math.sqrt(temp1) / 2) * radius;
    }

    /**
     * Same as the bounded overload, but queries the whole chart datasets without a spatial
     * restriction.
     */
    QueryResult queryChart(String[] chartLayerNames, ChartQueryParameterSet chartQueryParams) {
        checkNotNull(chartLayerNames, "chartLayerNames");
        checkNotNull(chartQueryParams, "chartQueryParams");
        MapStatusManager manager = null;
        try {
            manager = acquireStatusManager();
            manager.updateStatus(this.mapParameter);
            DatasetGroup[] datasetGroups = ChartUtil.getDatasetGroups(manager.getMap(), chartLayerNames);
            ChartQueryParameter[] parameters = ChartUtil.toUGOChartQueryParameters(chartQueryParams.chartQueryParams);
            ChartQueryResult[] chartQueryResult = ChartQuery.query(datasetGroups, parameters, CursorType.STATIC);
            int start = -1;
            if (chartQueryParams.startRecord >= 0) {
                start = chartQueryParams.startRecord;
            }
            int end = -1;
            if (chartQueryParams.expectCount > 0) {
                end = start + chartQueryParams.expectCount;
            }
            return ChartUtil.fromUGOChartQueryResults(chartQueryResult, start, end);
        } finally {
            mapPool.release(manager);
        }
    }
	private MapParameter cachedMapParameter2;

	/**
	 * Opens the map once on a temporary Map object to capture what later requests rely on. That
	 * covers the default parameter and its layer tree, the base parameter used for matching, map
	 * hash codes for cache paths, and the cache origin. The temporary map is closed and disposed
	 * at the end.
	 */
	private void initialize() {
		setting.getCacheMode();

		// Both helpers are needed by buildMapParameter and getCacheKey further down, so they are
		// created first.
		imageCacheHelper = InvokeStatisticsUtil.wrapForStatistics(ImageCacheHelper.class,
				new ImageCacheHelperImpl(this.baseUrl, this.cacheKey));
		cacheTool = InvokeStatisticsUtil.wrapForStatistics(UGCCacheTool.class,
				new UGCCacheToolImpl(this.baseUrl, this.cacheKey));

		outputOption = new ImageOutputOption();
		// Sets the JVM-wide headless property so AWT rendering works without a display; it affects
		// the whole process.
		System.setProperty("java.awt.headless", "true");
		com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(this.workspace);
		map.open(this.mapName);
		// With system DPI off, the configured DPI drives rendering, or the map's own value when
		// the setting is 0 or -1. A DPI the map rejects aborts construction.
		map.setUseSystemDPI(false);
		try {
			double dpi = setting.getDpi();
			if (dpi != 0 && dpi != -1) {
				map.setDPI(dpi);
			}
		} catch (Exception dpiException) {
			logger.warn("dpi " + setting.getDpi() + " is illegal, value is must bigger than 60");
			throw new IllegalArgumentException("dpi's value is illegal, value is must bigger than 60");
		}

		List<LicenseType> availableLicense = new ArrayList<LicenseType>(
				Arrays.asList(LicenseType.ENTERPRISE, LicenseType.PROFESSIONAL));
		// Maps with chart layers need the CHART option on an enterprise or professional license,
		// and the pool is cut to one map instance for them.
		if (map.isContainLayerChart()) {
			// 存在chart图层时，至少使用专业版授权中
			if (!LicenseChecker.isAllowed(availableLicense, LicenseType.CHART)) {
				throw new InvalidLicenseException(
						resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CONSTRUCTOR_LICENSE_ILLEGAL,
								new Object[] { this.mapName }));
			}
			this.mapPool.setSize(1);
			logger.info(
					resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHART_CLOSEMULTITHREAD,
							new Object[0]),
					this.mapName);
		}

		try {
			// Centre and scale are read before buildMapParameter, which calls viewEntire and
			// changes the view; they are put back into the parameter afterwards.
			Point2D center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
			double scale = map.getScale();
			// A zero or tiny scale is raised to 1e-9, both in the value and on the map.
			if (scale < 1e-9) {
				scale = 1e-9;
				map.setScale(1e-9);
			}
			Layers layers = map.getLayers();
			// Marks maps made of exactly one GeoTools group; getMVTTile then serves their tiles
			// through CacheServer.
			if (layers.get(0) instanceof LayerGeotoolsGroup && layers.getCount() == 1) {
				isLayerGeotoolsGroup = true;
			}

			this.mapParameter = buildMapParameter(map);

			// 生成png类型的hashCode
			String hashCode;
			// DPI为96时直接使用地图的hashCode，否则结合dpi计算
			if(mapParameter.dpi == 96.0){
				hashCode =  map.getHashCode(ImageType.PNG);
			}else{
				hashCode = computeHashCode(map.getHashCode(ImageType.PNG), mapParameter.dpi);
			}

			// 生成gif类型的hashCode
			String gifHashCode;
			// 同上
			if(mapParameter.dpi==96.0){
				gifHashCode = map.getHashCode(ImageType.GIF);
			}else{
				gifHashCode = computeHashCode(map.getHashCode(ImageType.GIF), mapParameter.dpi);
			}
			// 指定自定义数据投影时，重置当前地图参数的投影
			if (CloudTransformationUtil.isCustomDataPrjCoordSysType(setting.dataPrjCoordSysType)) {
				PrjCoordSys projection = PrjCoordSysConversionTool
						.getPrjCoordSys(setting.dataPrjCoordSysType.value());
				if (projection.epsgCode == PrjCoordSysType.PCS_BDMERCATOR.value()
						|| projection.epsgCode == PrjCoordSysType.PCS_GCJ02MERCATOR.value()) {
					projection.coordUnit = Unit.METER;
					projection.distanceUnit = Unit.METER;
					projection.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
				} else if (projection.epsgCode == PrjCoordSysType.PCS_BD.value()
						|| projection.epsgCode == PrjCoordSysType.PCS_GCJ02.value()) {
					projection.coordUnit = Unit.DEGREE;
					projection.distanceUnit = Unit.METER;
					projection.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
				}
				mapParameter.prjCoordSys = projection;
				mapParameter.customPrjCoordSysType = setting.dataPrjCoordSysType;

			}

			// Restores the original view in the parameter because buildMapParameter switched the
			// map to its full extent.
			this.mapParameter.center = center;
			this.mapParameter.scale = scale;
			// Pushes the assembled parameter onto the temporary map. collectLayerTree then
			// re-reads the map so the stored parameter reflects what the map accepted.
			applyMapParameter(this.mapParameter, map);

			this.mapParameter = collectLayerTree(this.mapParameter, map);
			this.cachedMapParameter2 = new MapParameter(mapParameter);
			this.currentMapParameter = new MapParameter(mapParameter);

			// Runs after the default parameter is final because it can fall back to
			// mapParameter.bounds.
			loadCacheBounds();

			this.simpleCacheHelper = InvokeStatisticsUtil.wrapForStatistics(SimpleCacheHelper.class,
					new SimpleCacheHelperImpl(new MapParameter(this.mapParameter), this.baseUrl, this.cacheKey));

			// Keys come from the final default parameter, so computeCachePath finds these entries
			// for requests that produce the same temp key.
			this.hashCodeCache.put(getCacheKey(this.mapParameter, OutputFormat.PNG), hashCode);
			this.hashCodeCache.put(getCacheKey(this.mapParameter, OutputFormat.GIF), gifHashCode);
		} finally {
			map.close();
			map.dispose();
		}

		// A cache descriptor under cache/<map>_100x100, or _200x200 when that is absent, supplies
		// the cache version text.
		String fileName = this.baseUrl + "cache/" + this.mapName + "_100x100/" + this.mapName + ".sci";
		File cacheFile = new File(fileName);
		if (!cacheFile.exists()) {
			fileName = this.baseUrl + "cache/" + this.mapName + "_200x200/" + this.mapName + ".sci";
			cacheFile = new File(fileName);
		}
		if (cacheFile.exists()) {
			NodeList nodes = XMLTool.parseFile(cacheFile.getAbsolutePath()).getDocumentElement()
					.getElementsByTagName("sml:HashCode");
			if (nodes.getLength() > 0) {
				this.cacheVersionText = nodes.item(0).getTextContent();
			}
		}

		// Base for matchesBaseParameter: view-dependent fields are blanked so only map content
		// settings take part in the comparison.
		this.cachedMapParameter = new MapParameter(this.mapParameter);
		this.cachedMapParameter.viewBounds = null;
		this.cachedMapParameter.viewer = null;
		this.cachedMapParameter.scale = 0.0D;
		this.cachedMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
	}

	/**
	 * Decides the tile origin rectangle. A configured left-top corner gives a 10000 by 10000
	 * square below and to the right of it: a corner at (0, 5000) gives left 0, bottom -5000, right
	 * 10000, top 5000. Without a corner the rectangle is read from, or written to,
	 * cache/<map>.index.
	 */
	private void loadCacheBounds() {
		Point2D leftTopCorner = this.setting.getLeftTopCorner();
		if (null != leftTopCorner) {
			this.cacheBounds = new Rectangle2D(leftTopCorner.x, leftTopCorner.y - 10000.0, leftTopCorner.x + 10000.0,
					leftTopCorner.y);
		} else {
			String fileName = this.baseUrl + "cache/" + this.mapName + ".index";
			File cacheBoundsFile = new File(fileName);
			// The index file holds a Java-serialized Rectangle2D. A read failure falls back to the
			// map bounds, while an object of another type leaves cacheBounds null.
			if (cacheBoundsFile.exists()) {
				try {
					try (FileInputStream fileInput = new FileInputStream(cacheBoundsFile);
							ObjectInputStream objectInput = new ObjectInputStream(fileInput);) {
						Object bounds = objectInput.readObject();
						if (bounds instanceof Rectangle2D) {
							this.cacheBounds = (Rectangle2D) bounds;
						}
					}
				} catch (Exception e) {
					this.cacheBounds = this.mapParameter.bounds;
					LogUtil.logException(logger, e);
					logger.warn(e.getMessage());
				}
			} else {
				// On first use the map bounds become the origin and are persisted, so later
				// instances read the same rectangle even if the map extent changes. Failure to
				// create or write the file aborts construction with IllegalStateException.
				this.cacheBounds = this.mapParameter.bounds;
				try {
					if (!cacheBoundsFile.getParentFile().exists()) {
						cacheBoundsFile.getParentFile().mkdirs();
					}
					if (!cacheBoundsFile.createNewFile()) {
						logger.warn("create file failed:" + cacheBoundsFile);
						throw new IllegalStateException("create file failed:" + cacheBoundsFile);
					}
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
					throw new IllegalStateException("IOException ", e);
				}
				try (FileOutputStream fileOutput = new FileOutputStream(cacheBoundsFile);
						ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);) {
					objectOutput.writeObject(this.cacheBounds);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
					throw new IllegalStateException("IOException ", e);
				}

			}
		}
	}

	/**
	 * Hashes the temp key for the parameter and format alone; other output options keep their
	 * defaults, so transparency and colours never change the key.
	 */
	private String getCacheKey(MapParameter mapParameter, OutputFormat format) {
		ImageOutputOption outputOption = new ImageOutputOption();
		outputOption.format = format;
		String tempKey = this.imageCacheHelper.getTempKey(mapParameter, outputOption);
		return String.valueOf(tempKey.hashCode());
	}

	/**
	 * Borrows a map for the default parameter and passes on the per-thread flag set by
	 * getMapImage, getTileImage or doQuery; a thread that never set it passes false. Callers must
	 * hand the manager back with mapPool.release.
	 */
	MapStatusManager acquireStatusManager() {
		Boolean ep = (this.threadFlag.get() == null ? Boolean.valueOf(false) : this.threadFlag.get());
		return this.mapPool.getMap(this.mapParameter, ep.booleanValue());
	}

	void releaseStatusManager(MapStatusManager map) {
		this.mapPool.release(map);
	}

	/**
	 * Calls viewEntire before reading, so the captured view, centre and scale are those of the
	 * full extent; initialize overwrites centre and scale afterwards.
	 */
	private MapParameter buildMapParameter(com.torrerio.mapping.Map map) {
		MapParameter result = new MapParameter();
		map.viewEntire();
		result = readMapParameter(result, map);

		Color outputBackgroundColor = map.getBackgroundStyle().getFillBackColor();
		this.outputOption.backColor = new com.torrerio.services.components.commontypes.Color(
				outputBackgroundColor.getRed(), outputBackgroundColor.getGreen(), outputBackgroundColor.getBlue(),
				outputBackgroundColor.getAlpha());

		Color outputFrontColor = map.getBackgroundStyle().getFillForeColor();
		this.outputOption.foreColor = new com.torrerio.services.components.commontypes.Color(outputFrontColor.getRed(),
				outputFrontColor.getGreen(), outputFrontColor.getBlue(), outputBackgroundColor.getAlpha());

		// The root UGCMapLayer is named after the map and receives each top-level layer as a
		// sub-layer; group children go beneath the sub-layer with the group's name.
		UGCMapLayer mapLayer = new UGCMapLayer();
		mapLayer.name = map.getName();
		mapLayer.bounds = getMapBounds(map);
		mapLayer.description = map.getDescription();
		mapLayer.type = LayerType.UGC;

		// 图层配置
		int layersCount = map.getLayers().getCount();
		LayerGroup layerGroup = null;
		for (int i = 0; i < layersCount; i++) {
			Layer layer = map.getLayers().get(i);
			UGCLayer ugcLayer = null;
			ugcLayer = CommontypesConversion.fromUGOLayer(layer);
			if (ugcLayer != null) {
				mapLayer.subLayers.add(ugcLayer);
				if (ugcLayer.datasetInfo != null) {
					this.datasetInfos.put(ugcLayer.name, ugcLayer.datasetInfo);
				}
			}
			if (layer instanceof LayerGroup) {
				layerGroup = (LayerGroup) layer;
				int layerCount = layerGroup.getCount();
				for (int j = 0; j < layerCount; j++) {
					UGCLayer ugcLayer_l = null;
					ugcLayer_l = CommontypesConversion.fromUGOLayer(layerGroup.get(j));
					if (ugcLayer_l != null && ugcLayer_l.datasetInfo != null) {
						this.datasetInfos.put(ugcLayer_l.name, ugcLayer_l.datasetInfo);
					}
					// Group children are attached to the entry whose name equals the group's name.
					// A nested group recurses through getUGCMapLayer, which requires that entry to
					// be a UGCMapLayer.
					for (int k = 0; k < mapLayer.subLayers.size(); k++) {
						if (mapLayer.subLayers.get(k).name.equals(layer.getName())) {
							mapLayer.subLayers.get(k).subLayers.add(ugcLayer_l);
							if (layerGroup.get(j) instanceof LayerGroup) {
								getUGCMapLayer((UGCMapLayer) mapLayer.subLayers.get(k), (LayerGroup) layerGroup.get(j));
							}
						}
					}
				}
			} else if (layer instanceof LayerGeotoolsGroup) {
				LayerGeotoolsGroup temp = (LayerGeotoolsGroup) layer;
				List geotoolsLayers = temp.getLayers();
				// GeoTools group layers are walked from last to first, so the last GeoTools layer
				// becomes the first child.
				for (int j = geotoolsLayers.size() - 1; j >= 0; j--) {
					UGCLayer ugcLayer_l = GTLayerConversion.toUGCLayer(temp,
							(org.geotools.map.Layer) geotoolsLayers.get(j));
					for (int k = 0; k < mapLayer.subLayers.size(); k++) {
						if (mapLayer.subLayers.get(k).name.equals(layer.getName())) {
							mapLayer.subLayers.get(k).subLayers.add(ugcLayer_l);
						}
					}
				}
			}
		}
		// The map's own scale limits win when positive; otherwise they are derived from the
		// top-level layers by getMaxScale and getMinScale.
		if (map.getMaxScale() > 0) {
			result.maxScale = map.getMaxScale();
		} else {
			result.maxScale = getMaxScale(mapLayer.subLayers);
		}
		if (map.getMinScale() > 0) {
			result.minScale = map.getMinScale();
		} else {
			result.minScale = getMinScale(mapLayer.subLayers);
		}
		result.layers.add(mapLayer);
		// Only logs the configured visible scales, formatted as [s1,s2,...].
		if (result.visibleScalesEnabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (double scale : result.visibleScales) {
				sb.append(scale).append(",");
			}
			sb.delete(sb.length() - 1, sb.length()).append("]");
			Object[] args = { this.mapName, sb.toString() };
			logger.info(UGCMapProviderResource.UGCMAPPROVIDER_INITIALIZE_USE_VISIBLESCALES, args);
		}

		return result;
	}

	/**
	 * Recursive helper for nested groups: each child of layerGroups is converted and appended
	 * under the entry of mapLayer named like the group. It descends again when the child is itself
	 * a group.
	 */
	public void getUGCMapLayer(UGCMapLayer mapLayer, LayerGroup layerGroups) {
		LayerGroup layerGroup = layerGroups;
		int layerCount = layerGroups.getCount();
		for (int j = 0; j < layerCount; j++) {
			UGCLayer ugcLayer_l = null;
			ugcLayer_l = CommontypesConversion.fromUGOLayer(layerGroup.get(j));
			for (int k = 0; k < mapLayer.subLayers.size(); k++) {
				if (mapLayer.subLayers.get(k).name.equals(layerGroups.getName())) {
					mapLayer.subLayers.get(k).subLayers.add(ugcLayer_l);
					if (layerGroup.get(j) instanceof LayerGroup) {
						getUGCMapLayer((UGCMapLayer) mapLayer.subLayers.get(k), (LayerGroup) layerGroup.get(j));
					}
				}
			}
		}
	}

	/**
	 * The map's own bounds are used unless both width and height are below 1e-20.
	 */
	private com.torrerio.services.components.commontypes.Rectangle2D getMapBounds(com.torrerio.mapping.Map map) {
		com.torrerio.data.Rectangle2D mapBounds = map.getBounds();
		// map未缓存bounds时从图层获取
		if (mapBounds.getWidth() < 1.0E-20 && mapBounds.getHeight() < 1.0E-20) {
			boolean didHasVisibleLayer = false;
			double left = 0.0D, bottom = 0.0D, right = 0.0D, top = 0.0D;
			int layersCount = map.getLayers().getCount();
			// The union is taken over the visible layers; when no layer is visible, over all layers.
			for (int pass = 0; pass < 2 && !didHasVisibleLayer; pass++)
			for (int i = 0; i < layersCount; i++) {
				Layer layer = map.getLayers().get(i);
				if (layer != null) {
					if (pass == 0 && !layer.isVisible()) {
						continue;
					}
					if (!didHasVisibleLayer) {
						didHasVisibleLayer = true;
						left = layer.getBounds().getLeft();
						bottom = layer.getBounds().getBottom();
						right = layer.getBounds().getRight();
						top = layer.getBounds().getTop();
					} else {
						left = Math.min(left, layer.getBounds().getLeft());
						bottom = Math.min(bottom, layer.getBounds().getBottom());
						right = Math.max(right, layer.getBounds().getRight());
						top = Math.max(top, layer.getBounds().getTop());
					}
				}
			}
			// When no non-null layer exists, the near-empty map bounds are returned unchanged.
			// Example: visible layers (0,0)-(10,10) and (5,-5)-(20,8) give left 0, bottom -5,
			// right 20, top 10.
			if (didHasVisibleLayer) {
				mapBounds = new com.torrerio.data.Rectangle2D(left, bottom, right, top);
			}
		}
		return CommontypesConversion.getRectangle2D(mapBounds);
	}

	/**
	 * Only negative counts take the configured default. Zero is kept, and the paging code reads it
	 * as no limit.
	 */
	private void applyExpectCount(QueryParameterSet queryParameterSet) {
		if (queryParameterSet.expectCount < 0) {
			queryParameterSet.expectCount = this.setting.getQueryExpectCount();
		}
	}

	private void clearCache2(Rectangle2D viewBounds) {
		if ((viewBounds != null) && (viewBounds.isValid())) {
			MapStatusManager map = null;
			try {
				map = acquireStatusManager();
				this.mapCacheV5Helper.clearCache(viewBounds, map.getMap(), this.cacheBounds);
			} finally {
				this.mapPool.release(map);
			}
		}
	}

	/**
	 * Compares the request with cachedMapParameter while ignoring view-dependent fields. Five
	 * fields are temporarily overwritten with the base values or null, equals is evaluated, and
	 * the finally block restores them even if equals throws. A null or invalid viewBounds gives
	 * false without comparing.
	 */
	private boolean matchesBaseParameter(MapParameter mapParam) {
		Rectangle2D viewBounds = mapParam.viewBounds;
		boolean match = false;
		if ((viewBounds != null) && (viewBounds.isValid())) {
			Rectangle viewer = mapParam.viewer;
			double scale = mapParam.scale;
			boolean cacheEnabled = mapParam.cacheEnabled;
			ReturnType returnType = mapParam.returnType;

			mapParam.returnType = this.cachedMapParameter.returnType;
			mapParam.cacheEnabled = this.cachedMapParameter.cacheEnabled;
			mapParam.viewBounds = null;
			mapParam.viewer = null;
			mapParam.scale = this.cachedMapParameter.scale;
			try {
				match = this.cachedMapParameter.equals(mapParam);
			} finally {
				mapParam.cacheEnabled = cacheEnabled;
				mapParam.viewBounds = viewBounds;
				mapParam.viewer = viewer;
				mapParam.scale = scale;
				mapParam.returnType = returnType;
			}
		}
		return match;
	}

	/**
	 * Builds and stores, once per requested coordinate system, a parameter with dynamic projection
	 * on and centre-and-scale rectification. A different system is applied to a pooled map and
	 * re-read, so bounds and layers are expressed in it. Custom entire bounds are converted unless
	 * the map is non-earth. A null system does nothing.
	 */
	private void cacheProjectedParameter(PrjCoordSys prjCoordSys) {
		if (prjCoordSys == null) {
			return;
		}
		MapParameter cachedParameter = parameterByCoordSys.get(prjCoordSys);
		if (cachedParameter == null) {
			MapStatusManager manager = acquireStatusManager();
			try {
				cachedParameter = new MapParameter(mapParameter);
				cachedParameter.dynamicProjection = true;
				cachedParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
				if (!prjCoordSys.equals(cachedParameter.prjCoordSys)) {
					cachedParameter.prjCoordSys = prjCoordSys;
					manager.updateStatus(cachedParameter);
					cachedParameter = collectLayerTree(cachedParameter, manager.getMap());
				}
				if (cachedParameter.customEntireBoundsEnabled) {
					if ((this.mapParameter.prjCoordSys != null)
							&& (!PrjCoordSysType.PCS_NON_EARTH.equals(this.mapParameter.prjCoordSys.type))) {
						Rectangle2D targetBounds = CoordinateConversionToolUseUGO.convert(
								cachedParameter.customEntireBounds, this.mapParameter.prjCoordSys, prjCoordSys);
						cachedParameter.customEntireBounds = targetBounds;
					}
				}
				cachedParameter.prjCoordSys = prjCoordSys;

				parameterByCoordSys.put(prjCoordSys, cachedParameter);
			} finally {
				mapPool.release(manager);
			}
		}
	}

	/**
	 * Geographic systems (a geographic part and no projection) always measure geodesically.
	 * Otherwise the caller's distance mode decides, and null means geodesic.
	 */
	protected boolean applyGeodesicMode(MeasureParameter measureParam, com.torrerio.data.PrjCoordSys prjSys3) {
		boolean measureGeodesic = true;
		if ((prjSys3 != null) && ((prjSys3.getGeoCoordSys() != null) && (prjSys3.getProjection() == null))) {
			measureGeodesic = true;
		} else {
			if (measureParam.distanceMode == null) {
				measureGeodesic = true;
			} else {
				measureGeodesic = measureParam.distanceMode.equals(DistanceMode.Geodesic);
			}
		}
		return measureGeodesic;
	}

	/**
	 * Writes a single-frame GIF. Transparent output marks white as the transparent colour, so
	 * white pixels in the drawing also become transparent.
	 */
	private void writeGif(BufferedImage image, String path, boolean isTransparent) throws IOException {
		try (FileOutputStream output = new FileOutputStream(path);) {
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			if (isTransparent) {
				encoder.setTransparent(new Color(255, 255, 255));
			} else {
				encoder.setTransparent(null);
			}
			encoder.start(output);
			encoder.addFrame(image);
			encoder.finish();
			image.flush();
			output.flush();
			output.close();
		}
	}

	/**
	 * Transparent PNG is written straight to path through Toolkit.drawToPNG at the requested size,
	 * and g is not used. Every other case draws onto g and leaves writing to the caller.
	 */
	private void drawGeometry(com.torrerio.data.Geometry geometry, Resources resource, Graphics g, String path,
			ResourceParameter parameter) {
		if (parameter.outputOption.format.name().equalsIgnoreCase("png") && parameter.outputOption.transparent) {
			Toolkit.drawToPNG(geometry, resource, path, new Dimension(parameter.width, parameter.height));
		} else {
			Toolkit.draw(geometry, resource, g);
		}
	}
	private static final int DEFAULT_MAX_COUNT = 50000;
	private static final String GIF = "GIF";
	/**
	 * Keyed by PrjCoordSys, so lookups depend on its equals and hashCode. Nothing in this class
	 * fills or reads it.
	 */
	private Map<PrjCoordSys, MapParameter> mapParameterByCoordSys = new HashMap<>();

	/**
	 * 构建最邻近曲线的结果集
	 *
	 * @param lineXY
	 *            最邻近曲线的点
	 * @param recordsetIndexs
	 *            最邻近曲线所在记录集的索引
	 * @param lineSmIds
	 *            最邻近曲线在记录集中的要素索引
	 * @param recordReults
	 *            原查询结果
	 * @param totalCount
	 *            记录总数
	 * @param currentcount
	 *            当前记录数
	 * @return 重新组织后的查询结果
	 */
	private QueryResult buildNearestResult(List<Double> lineXY,
										   List<Integer> recordsetIndexs, List<Integer> lineSmIds,
										   QueryResult recordReults, int totalCount, int currentcount) {

		// Groups the chosen features by source recordset. lineXY holds the distances and is used
		// only for its size, recordsetIndexs holds recordset positions, and lineSmIds holds
		// feature positions. Chosen (rs0, f3), (rs1, f0), (rs0, f1) give rs0 with [f3, f1] and rs1
		// with [f0].
		QueryResult queryResult = new QueryResult();
		Map<Integer, Recordset> recordsetMap = new HashMap<Integer, Recordset>();

		try {
			int length = lineXY.size(); // 记录最邻近曲线点的个数

			for (int i = 0; i < length; i++) {
				Object objIndex = recordsetIndexs.get(i); // 最邻近曲线所在的数据集index
				Object objSmID = lineSmIds.get(i); // 最邻近曲线的SmID

				// 获取当前的index
				if (objIndex != null) {
					int recordsetIndex = Integer.parseInt(objIndex.toString());
					int smID = Integer.parseInt(objSmID.toString()); // 获取最邻近曲线的SmID

					// Appending grows the feature array by one copy each time, which keeps the
					// selection order within a recordset.
					if (recordsetMap.get(recordsetIndex) != null) {
						// 此索引已存在,则在已存在的记录集里插入该数据
						Recordset currentRecord = recordsetMap.get(recordsetIndex);
						Feature[] currentFeatures = currentRecord.features;

						// 记录集中的记录包含最邻近曲线的查询结果
						if (currentFeatures != null) {
							Feature[] features = new Feature[currentFeatures.length + 1];
							System.arraycopy(currentFeatures, 0, features, 0, currentFeatures.length);

							// 原结果中对应的记录集及其要素不为空时才追加
							if (recordReults.recordsets[recordsetIndex] != null
									&& recordReults.recordsets[recordsetIndex].features != null) {
								features[currentFeatures.length] = recordReults.recordsets[recordsetIndex].features[smID];
								currentRecord.features = features;
							}
						}
					} else {
						// 记录集中不包含最邻近曲线的查询结果
						Recordset recordset = new Recordset();
						// 防止最邻近查询结果为空
						if (recordReults.recordsets[recordsetIndex] != null
								&& recordReults.recordsets[recordsetIndex].features != null) {
							// A new group copies name, fields, captions and types from its source
							// recordset. When the source is missing, an empty recordset is still
							// stored under the index.
							recordset.datasetName = recordReults.recordsets[recordsetIndex].datasetName;
							recordset.fields = recordReults.recordsets[recordsetIndex].fields;
							recordset.fieldCaptions = recordReults.recordsets[recordsetIndex].fieldCaptions;
							recordset.fieldTypes = recordReults.recordsets[recordsetIndex].fieldTypes;
							recordset.features = new Feature[1];
							recordset.features[0] = recordReults.recordsets[recordsetIndex].features[smID];
						}

						// 存储当前记录的数据
						recordsetMap.put(recordsetIndex, recordset);
					}
				}
			}

		} catch (IllegalArgumentException e) {
			// NumberFormatException from parseInt is an IllegalArgumentException; it ends the
			// loop, and the groups built so far are kept.
			LogUtil.logException(logger, e);
			logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_RECREATE_RESULTSET_EXCEPTION);
		}

		// 重新组织结果集
		Set<Map.Entry<Integer, Recordset>> set = recordsetMap.entrySet();
		if (!set.isEmpty()) {
			List<Recordset> recordsetList = new ArrayList<Recordset>(set.size());

			for (Map.Entry<Integer, Recordset> item : set) {
				recordsetList.add(item.getValue());
			}

			// The original result object is reused with its recordsets replaced, ordered by
			// HashMap iteration rather than source order. When nothing was grouped, a fresh empty
			// result is returned instead.
			recordReults.recordsets = new Recordset[recordsetList.size()];
			recordReults.recordsets = recordsetList.toArray(recordReults.recordsets);

			// 记录集总个数不变
			recordReults.totalCount = totalCount;
			queryResult = recordReults;
			queryResult.currentCount = currentcount;
		}

		return queryResult;
	}

	/**
	 * 缓存地图参数
	 *
	 * @param mapImage
	 *            地图对象
	 * @return 地图对象
	 */
	private MapImage cacheMapParameter(MapImage mapImage) {
		// Records the image's parameter as the current one returned by getMapParameter; a null
		// image changes nothing and is returned as is.
		if (mapImage != null) {
			this.currentMapParameter = new MapParameter(mapImage.mapParam);
		}
		return mapImage;
	}

	/**
	 * 将mapParameter中的状态应用到map对象上
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            Map对象
	 */
	private void applyMapParameter(MapParameter mapParameter, com.torrerio.mapping.Map map) {
		// Pushes a parameter onto a Map: view, display options, coordinate system, then layer
		// order and visibility. A null parameter does nothing, and viewer must not be null because
		// the image size comes from it.
		if (mapParameter == null) {
			return;
		}

		// ImageSize与mapParameter中同步，如果直接使用map的，就需要转换
		map.setImageSize(new Dimension(mapParameter.viewer.getWidth(), mapParameter.viewer.getHeight()));

		// Centre-and-scale rectification sets scale before centre. Any other type uses view
		// bounds, and invalid bounds only log a warning, leaving the map's view unchanged.
		if (mapParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
			map.setScale(getScale(mapParameter));
			map.setCenter(new com.torrerio.data.Point2D(mapParameter.center.x, mapParameter.center.y));
		} else {
			if (mapParameter.viewBounds != null && mapParameter.viewBounds.isValid()) {
				map.setViewBounds(new com.torrerio.data.Rectangle2D(mapParameter.viewBounds.leftBottom.x,
						mapParameter.viewBounds.leftBottom.y, mapParameter.viewBounds.rightTop.x,
						mapParameter.viewBounds.rightTop.y));
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_VIEWBOUNDS_INVALID);
			}
		}

		map.setAngle(mapParameter.angle);
		if (mapParameter.antialias != map.isAntialias()) {
			map.setAntialias(mapParameter.antialias);
		}
		if (mapParameter.backgroundStyle != null) {
			map.setBackgroundStyle(CommontypesConversion.getUGOStyle(mapParameter.backgroundStyle));
		}

		if (mapParameter.clipRegionEnabled) {
			// Only REGION geometries clip; other types log a warning and leave clipping as it was.
			// The converted region is disposed once the map has it.
			if (mapParameter.clipRegion.type.equals(GeometryType.REGION)) {
				map.setClipRegionEnabled(true);
				GeoRegion geometry = (GeoRegion) CommontypesConversion.getUGOGeometry(mapParameter.clipRegion);
				if (geometry != null) {
					map.setClipRegion(geometry);
					geometry.dispose();
				}
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_CLIPREGIONENABLED_TYPE_ERROR);
			}
		}

		if (mapParameter.colorMode != null) {
			map.setColorMode(
					(MapColorMode) MapColorMode.parse(MapColorMode.class, mapParameter.colorMode.name()));
		}
		if (mapParameter.coordUnit != null) {
			map.setCoordUnit(CommontypesConversion.getUnit(mapParameter.coordUnit));
		}

		if (mapParameter.customEntireBoundsEnabled) {
			map.setCustomBoundsEnabled(true);
			map.setCustomBounds(new com.torrerio.data.Rectangle2D(mapParameter.customEntireBounds.leftBottom.x,
					mapParameter.customEntireBounds.leftBottom.y, mapParameter.customEntireBounds.rightTop.x,
					mapParameter.customEntireBounds.rightTop.y));

		} else {
			map.setCustomBoundsEnabled(false);
		}
		map.setDescription(mapParameter.description);
		if (mapParameter.distanceUnit != null) {
			map.setDistanceUnit(CommontypesConversion.getUnit(mapParameter.distanceUnit));
		}
		map.setDynamicProjection(mapParameter.dynamicProjection);
		map.setMarkerAngleFixed(mapParameter.markerAngleFixed);
		map.setMaxVisibleTextSize(mapParameter.maxVisibleTextSize);
		map.setMinVisibleTextSize(mapParameter.minVisibleTextSize);
		map.setMaxVisibleVertex(mapParameter.maxVisibleVertex);
		map.setOverlapDisplayed(mapParameter.overlapDisplayed);
		if (mapParameter.overlapDisplayedOptions != null) {
			MapOverlapDisplayedOptions overlapDisplayedOptions = CommontypesConversion
					.getUGOOverlapDisplayedOptions(mapParameter.overlapDisplayedOptions);
			map.setOverlapDisplayedOptions(overlapDisplayedOptions);
			overlapDisplayedOptions.dispose();
		}
		map.setPaintBackground(mapParameter.paintBackground);
		map.setVisibleScales(mapParameter.visibleScales);
		map.setVisibleScalesEnabled(mapParameter.visibleScalesEnabled);
		if (mapParameter.prjCoordSys != null) {
			com.torrerio.data.PrjCoordSys prj = CommontypesConversion.getUGOPrjCoordSys(mapParameter.prjCoordSys);
			map.setPrjCoordSys(prj);
			prj.dispose();
		}
		// Tracking geometries from an earlier request are cleared so they do not appear in this
		// render.
		map.getTrackingLayer().clear();
		map.setTextAngleFixed(mapParameter.textAngleFixed);
		map.setTextOrientationFixed(mapParameter.textOrientationFixed);
		Layers updateLayers = map.getLayers();

		if (updateLayers == null) {
			return;
		}
		// Every layer is hidden first; only layers named in the parameter's layer tree are then
		// handed to updateUgoLayer or added.
		for (int i = 0; i < updateLayers.getCount(); i++) {
			com.torrerio.mapping.Layer layer = updateLayers.get(i);
			if (layer != null) {
				layer.setVisible(false);
			}
			updateLayers.get(i).setVisible(false);
		}

		// The layer tree is the root entry named after the map. Without one only a warning is
		// logged, unless highlight targets exist, and every layer stays hidden.
		com.torrerio.services.components.commontypes.Layer layer = findLayerForMap(mapParameter, map);

		if (layer == null) {
			if (mapParameter.trackingLayer == null || mapParameter.trackingLayer.highlightTargets == null
					|| mapParameter.trackingLayer.highlightTargets.isEmpty()) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_INITLAYER_FAILD);
			}
		} else {
			// 子图层应用到此map上
			for (int i = layer.subLayers.size() - 1; i >= 0; i--) {
				String caption = layer.subLayers.get(i).name;
				if (updateLayers.contains(caption)) {
					MapStatusManager.updateUgoLayer(updateLayers.get(caption), (UGCLayer) layer.subLayers.get(i), map);
					updateLayers.moveToTop(updateLayers.indexOf(caption));
				} else {
					// 图层标题为空时，生成随机标题
					if (layer.subLayers.get(i).caption == null || layer.subLayers.get(i).caption.length() == 0) {
						layer.subLayers.get(i).caption = "layer" + Tool.getRandom();
					}
					UGCLayer ugcLayer = (UGCLayer) layer.subLayers.get(i);
					// Layers named in the parameter but missing from the map are created through
					// MapStatusManager.addLayer.
					MapStatusManager.addLayer(ugcLayer, map, workspace);
				}
			}
		}
	}

	/**
	 * 与动态投影有关，当动态投影开启且mapParameter的prjCoordSys不同与自身时，从按坐标系保存的地图参数中再选择一个mapParameter
	 *
	 * @param dynamicProjection
	 *            是否开启动态投影
	 * @param prjCoordSys
	 *            地图坐标系统
	 * @return 地图参数
	 */
	private MapParameter selectMapParameter(boolean dynamicProjection, PrjCoordSys prjCoordSys) {
		// Returns the default unless dynamic projection is on and another coordinate system is
		// requested. In that case it returns the parameterByCoordSys entry, so
		// cacheProjectedParameter must already have run for that system.
		MapParameter selectedMapParameter = mapParameter;
		if (prjCoordSys != null && !prjCoordSys.equals(mapParameter.prjCoordSys) && dynamicProjection) {
			selectedMapParameter = parameterByCoordSys.get(prjCoordSys);
		}
		return selectedMapParameter;
	}

	/**
	 * 返回mapParameter中的比例尺
	 *
	 * @param mapParameter
	 *            地图参数
	 * @return 比例尺
	 */
	private double getScale(MapParameter mapParameter) {
		return mapParameter.scale;
	}

	/**
	 * 根据MapParameter中的结构，查找是否存在相同的子图层；如果图层组存在，就收集子图层的参数
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            Map对象
	 * @return 地图参数
	 */
	private MapParameter collectLayerTree(MapParameter mapParameter, com.torrerio.mapping.Map map) {

		// readMapParameter updates the passed object in place and returns it, so the caller's
		// parameter itself is rebuilt.
		MapParameter mapPara = readMapParameter(mapParameter, map);
		com.torrerio.services.components.commontypes.Layer layer = findLayerForMap(mapPara, map);

		if (layer == null) {
			if (mapPara.trackingLayer == null || mapPara.trackingLayer.highlightTargets == null
					|| mapPara.trackingLayer.highlightTargets.size() == 0) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_INITLAYER_FAILD);
			}
		} else {
			// The existing sub-layer captions act as a whitelist. The list is cleared and refilled
			// from the map, in map order, with each layer whose name or caption is listed, so
			// every entry reflects the map's current state. A layer that cannot be converted is
			// skipped.
			int count = layer.subLayers.size();
			String[] names = new String[count];
			for (int i = 0; i < count; i++) {
				names[i] = layer.subLayers.get(i).caption;
			}
			layer.subLayers.clear();
			List<String> nameList = Arrays.asList(names);

			for (int i = 0; map.getLayers() != null && i < map.getLayers().getCount(); i++) {
				Layer mapLayer = map.getLayers().get(i);
				com.torrerio.services.components.commontypes.Layer subGroup = null;
				if (mapLayer != null && (nameList.contains(mapLayer.getName()) || nameList.contains(mapLayer.getCaption()))) {
					UGCLayer subLayer = CommontypesConversion.fromUGOLayer(mapLayer);
					if (subLayer == null) {
						continue;
					} else {
						layer.subLayers.add(subLayer);
					}
				}
				// Group children are appended to every entry named like the group; nested groups
				// recurse through getUGCMapLayer.
				if (mapLayer instanceof LayerGroup) {
					LayerGroup mapLayerGroup = (LayerGroup) mapLayer;
					int mapLayercount = mapLayerGroup.getCount();
					for (int j = 0; j < mapLayercount; j++) {
						UGCLayer subLayer = null;
						subLayer = CommontypesConversion.fromUGOLayer(mapLayerGroup.get(j));
						for (int k = 0; k < layer.subLayers.size(); k++) {
							if (layer.subLayers.get(k).name.equals(mapLayer.getName())) {
								subGroup = layer.subLayers.get(k);
								subGroup.subLayers.add(subLayer);
								if (mapLayerGroup.get(j) instanceof LayerGroup) {
									getUGCMapLayer((UGCMapLayer) layer.subLayers.get(k), (LayerGroup) mapLayerGroup.get(j));
								}
							}
						}
					}
				} else if (mapLayer instanceof LayerGeotoolsGroup) {
					LayerGeotoolsGroup mapLayerGroup = (LayerGeotoolsGroup) mapLayer;
					List<org.geotools.map.Layer> mapLayers = mapLayerGroup.getLayers();
					for (int j = mapLayers.size() - 1; j >= 0; j--) {
						UGCLayer subLayer = null;
						subLayer = GTLayerConversion.toUGCLayer(mapLayerGroup, mapLayers.get(j));
						for (int k = 0; k < layer.subLayers.size(); k++) {
							if (layer.subLayers.get(k).name.equals(mapLayer.getName())) {
								layer.subLayers.get(k).subLayers.add(subLayer);
							}
						}
					}
				}
			}
		}
		return mapPara;
	}

	/**
	 * 根据图层名称查找对应的mapParameter中的layer对象，未找到就返回null
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param layerCaption
	 *            图层名称
	 * @return 简单图层
	 */
	private com.torrerio.services.components.commontypes.Layer findLayer(MapParameter mapParameter, String layerCaption) {
		// 判空
		if (mapParameter == null || mapParameter.layers == null || layerCaption == null) {
			return null;
		}

		// Returns the first top-level layer whose name equals the caption; a null parameter, layer
		// list or caption gives null.
		for (com.torrerio.services.components.commontypes.Layer item : mapParameter.layers) {
			if (item == null) {
				continue;
			}
			if (layerCaption.equals(item.name)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * 根据map对象的名字，查找对应的mapParameter中的layer对象，未找到就返回null
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            Map对象
	 * @return 简单图层
	 */
	private com.torrerio.services.components.commontypes.Layer findLayerForMap(MapParameter mapParameter,
			com.torrerio.mapping.Map map) {
		return findLayer(mapParameter, map.getName());
	}

	/**
	 * 校正地图参数
	 *
	 * @param newMapParameter
	 *            地图参数
	 * @return 校正后的地图参数
	 */
	private MapParameter rectifyParameter(MapParameter newMapParameter) {
		// Copies bounds from the default or projection-specific parameter, then rectifies. Without
		// a rectify type, a centre plus a scale above 1e-10 selects centre-and-scale; otherwise
		// view bounds are used. BYVIEWBOUNDS is recorded even when the bounds were invalid and
		// nothing was rectified, so a centre with scale 0 ends there too.
		MapParameter selectedMapParameter = selectMapParameter(
				newMapParameter.dynamicProjection, newMapParameter.prjCoordSys);
		newMapParameter.bounds = new Rectangle2D(selectedMapParameter.bounds); // 给newMapParameter的bounds赋值，应与镜像地图一样
		// 如果取出来的矫正方式为空，则根据传入的参数确定矫正方式；否则按照取出来的方式进行矫正
		if (newMapParameter.rectifyType == null) {
			// 如果传入的mapStatus有中心点和比例尺，按照比例尺和中心点来平移和缩放；否则按照视图范围来平移和缩放
			if (newMapParameter.center != null && newMapParameter.scale > Math.pow(10, -10)) {
				newMapParameter.rectify(selectedMapParameter, RectifyType.BYCENTERANDMAPSCALE);
				newMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			} else {
				if (newMapParameter.viewBounds != null && newMapParameter.viewBounds.isValid()) {
					newMapParameter.rectify(selectedMapParameter, RectifyType.BYVIEWBOUNDS);
				} else {
					logger.info(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPSTATUS_RECTIFYTYPE_NULL);
				}

				newMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
			}
		} else {
			// 如果是按照比例尺和中心点进行平移，则按照比例尺和中心点来平移和缩放
			if (newMapParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
				newMapParameter.rectify(selectedMapParameter, RectifyType.BYCENTERANDMAPSCALE);
			} else {
				// 如果传入的ViewBounds有效，按照传入的ViewBounds来平移，否则只记录日志
				if (newMapParameter.viewBounds != null && newMapParameter.viewBounds.isValid()) {
					newMapParameter.rectify(selectedMapParameter, RectifyType.BYVIEWBOUNDS);
				} else {
					logger.info(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPSTATUS_VIEWBOUNDS_INVALID,
							newMapParameter.viewBounds == null ? null : newMapParameter.viewBounds.toString());
				}
			}
		}
		return newMapParameter;
	}

	/**
	 * 从地图快照中取出参数
	 * 
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            简单地图对象
	 * @return 地图参数
	 */
	private MapParameter readMapParameter(MapParameter mapParameter, com.torrerio.mapping.Map map) {
		// Reads a map's state into the given parameter and returns that same object. A null
		// parameter yields a new default MapParameter without reading the map at all.
		MapParameter newMapParameter = mapParameter;
		if (newMapParameter == null) {
			newMapParameter = new MapParameter();
		} else {
			newMapParameter.name = map.getName();
			newMapParameter.scale = map.getScale();
			newMapParameter.center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
			newMapParameter.viewBounds = CommontypesConversion.getRectangle2D(map.getViewBounds());
			newMapParameter.viewer = new com.torrerio.services.components.commontypes.Rectangle(new com.torrerio.services.components.commontypes.Point(),
					new com.torrerio.services.components.commontypes.Point((int) map.getImageSize().getWidth(),
							(int) map.getImageSize().getHeight()));
			newMapParameter.bounds = getMapBounds(map);
			newMapParameter.angle = map.getAngle();
			newMapParameter.antialias = map.isAntialias();
			newMapParameter.backgroundStyle = CommontypesConversion.getStyle(map.getBackgroundStyle());
			newMapParameter.clipRegionEnabled = map.isClipRegionEnabled();
			newMapParameter.clipRegion = CommontypesConversion.getGeometry(map.getClipRegion());
			if (map.getColorMode() != null) {
				newMapParameter.colorMode = com.torrerio.services.components.commontypes.MapColorMode
						.valueOf(com.torrerio.services.components.commontypes.MapColorMode.class,
								map.getColorMode().name());
			}
			if (map.getCoordUnit() != null) {
				newMapParameter.coordUnit = CommontypesConversion.getUnit(map.getCoordUnit());
			}
			// Custom bounds are read only when enabled: the map's custom rectangle if it has
			// positive size, otherwise the full bounds just computed. When disabled, both fields
			// keep their earlier values.
			if (map.isCustomBoundsEnabled()) {
				newMapParameter.customEntireBoundsEnabled = map.isCustomBoundsEnabled();
				if (map.getCustomBounds() != null && map.getCustomBounds().getWidth() > 0
						&& map.getCustomBounds().getHeight() > 0) {

					newMapParameter.customEntireBounds = new com.torrerio.services.components.commontypes.Rectangle2D(map
							.getCustomBounds().getLeft(), map.getCustomBounds().getBottom(), map.getCustomBounds()
							.getRight(), map.getCustomBounds().getTop());
				} else {
					newMapParameter.customEntireBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
							newMapParameter.bounds.getLeft(), newMapParameter.bounds.getBottom(),
							newMapParameter.bounds.getRight(), newMapParameter.bounds.getTop());
				}
			}
			newMapParameter.description = map.getDescription();
			if (map.getDistanceUnit() != null) {
				newMapParameter.distanceUnit = CommontypesConversion.getUnit(map.getDistanceUnit());
			}
			newMapParameter.dynamicProjection = map.isDynamicProjection();
			newMapParameter.markerAngleFixed = map.isMarkerAngleFixed();
			newMapParameter.maxVisibleTextSize = map.getMaxVisibleTextSize();
			newMapParameter.minVisibleTextSize = map.getMinVisibleTextSize();
			newMapParameter.maxVisibleVertex = map.getMaxVisibleVertex();
			newMapParameter.overlapDisplayed = map.isOverlapDisplayed();
			newMapParameter.overlapDisplayedOptions = CommontypesConversion.fromUGOOverlapDisplayedOptions(map
					.getOverlapDisplayedOptions());
			newMapParameter.paintBackground = map.isPaintBackground();
			newMapParameter.prjCoordSys = CommontypesConversion.getPrjCoordSys(map.getPrjCoordSys());
			newMapParameter.textAngleFixed = map.isTextAngleFixed();
			newMapParameter.textOrientationFixed = map.isTextOrientationFixed();
			newMapParameter.visibleScalesEnabled = map.isVisibleScalesEnabled();
			newMapParameter.visibleScales = map.getVisibleScales();
			newMapParameter.dpi = map.getDPI();
		}
		return newMapParameter;
	}

	/**
	 * 根据地图参数创建地图图片对象
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param outputOption
	 *            输出文件类型
	 * @param map
	 *            简单地图对象
	 * @param disposeDynamicEffect
	 *            false 需要获得动态效果 true 不要动态效果
	 * @return 地图图片对象 MapImage
	 */
	private MapImage createMapImage(MapParameter mapParameter, ImageOutputOption outputOption,
									com.torrerio.mapping.Map map, boolean disposeDynamicEffect) {

		// Produces the image for a parameter already applied to map; returnImage false yields only
		// the parameter. The branches, in order: BUFFEREDIMAGE returns a bitmap; caching on
		// without highlights tries the cache, then queryMapImage; caching off with BINARY and no
		// highlights encodes in memory; everything else renders to a temporary file.
		MapImage output;
		output = new MapImage();
		output.mapParam = new MapParameter(mapParameter);
		if (mapParameter.returnImage) {
			String imageCacheFile = null;
			ImageOutputOption finalOutputOption = new ImageOutputOption(outputOption);
			// BINARY and DEFAULT become PNG for the file-based branches; the bitmap and cache
			// branches still receive the original option.
			if (outputOption.format.equals(OutputFormat.BINARY) || outputOption.format.equals(OutputFormat.DEFAULT)) {
				finalOutputOption.format = OutputFormat.PNG;
			}
			boolean cacheEnabled = isCacheEnabled(mapParameter);
			boolean haveTrackingLayerInfo = false;
			if (mapParameter.trackingLayer != null && mapParameter.trackingLayer.highlightTargets.size() > 0) {
				haveTrackingLayerInfo = true;
			}
			boolean origInflateBounds = map.isInflateBounds();
			boolean origFullLabel = map.isFullLabel();
			// true disables dynamic effects and turns full labels on, as tile groups need; false
			// leaves dynamic effects enabled and full labels off. Inflated bounds are off either
			// way. The finally block restores the flags before the temp-file branch runs, so only
			// the bitmap, cache and binary branches render under these settings.
			if (disposeDynamicEffect) {
				map.setDisableDynamicEffect(true);
				map.setInflateBounds(false);
				map.setFullLabel(true);
			} else {
				map.setDisableDynamicEffect(false);
				map.setInflateBounds(false);
				map.setFullLabel(false);
			}
			try {
				if (mapParameter.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
					output.image = renderMapBitmap(map, outputOption);
					return output;
				}
				if (cacheEnabled && !haveTrackingLayerInfo) {
					output = getCachedMapImage(mapParameter, outputOption, map, false);
					if (output == null) {
						output = queryMapImage(mapParameter, outputOption, map);
					}
					return output;
				}
				if (cacheEnabled == false && ReturnType.BINARY.equals(mapParameter.returnType)
						&& haveTrackingLayerInfo == false) {
					output.imageData = renderMapBytes(map, finalOutputOption);
					return output;
				}
				// 获取图片输出路径
				imageCacheFile = imageCacheHelper.getTempImageFileName(mapParameter, finalOutputOption);
			} finally {
				map.setDisableDynamicEffect(false);
				map.setInflateBounds(origInflateBounds);
				map.setFullLabel(origFullLabel);
			}
			// The temp-file render is attempted up to three times, each attempt rendering again.
			// If all fail, output keeps only its parameter and a warning is logged.
			Optional<MapImage> ret = getOrRenderImage(output, imageCacheFile, mapParameter, finalOutputOption, map);
			// 如果写失败,则重新渲染出图,最多尝试三次
			if (!ret.isPresent()) {
				if (logger.isInfoEnabled()) {
					logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_SETIMAGECONTENT_FIRSTTIME_FAIL,
							imageCacheFile);
				}
				ret = getOrRenderImage(output, imageCacheFile, mapParameter, finalOutputOption, map);
				if (!ret.isPresent()) {
					logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_SETIMAGECONTENT_SECONDTIME_FAIL,
							imageCacheFile);
					ret = getOrRenderImage(output, imageCacheFile, mapParameter, finalOutputOption, map);
				}
				if (!ret.isPresent()) {
					logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETIMAGECONTENT_FAILD, imageCacheFile);
				}
			}
			if (ret.isPresent()) {
				output = ret.get();
			}
			map.setDisableDynamicEffect(false);
			return output;
		}
		return output;

	}

	/**
	 * JPG and BMP use the overload without transparency. Transparent GIF output that arrives as
	 * 4-byte ABGR is reduced by Quantize to a 256-colour image, the most a GIF palette holds.
	 */
	private BufferedImage renderMapBitmap(com.torrerio.mapping.Map map, ImageOutputOption outputOption) {
		BufferedImage image;
		if (OutputFormat.JPG == outputOption.format || OutputFormat.BMP == outputOption.format) {// 不输出透明度
			image = map.outputMapToBitmap();
		} else {
			image = map.outputMapToBitmap(outputOption.transparent);
		}
		
		if (OutputFormat.GIF.equals(outputOption.format) && outputOption.transparent
				&& image.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
			int width = image.getWidth();
			int height = image.getHeight();
			int[] argb = new int[width * height];
			argb = Quantize.getPixels(image, argb);
			image = Quantize.process(image, argb, 256, false, true, true);
		}
		return image;
	}

	private byte[] renderMapBytes(com.torrerio.mapping.Map map, ImageOutputOption outputOption) {
		BufferedImage image = renderMapBitmap(map, outputOption);
		return encodeImage(image, outputOption);
	}

	/**
	 * PNG goes through PngjWriter; other formats go to ImageIO under the enum name, lower-cased
	 * for WEBP. A format with no ImageIO writer yields an empty array because nothing is written,
	 * and any exception yields null.
	 */
	private byte[] encodeImage(BufferedImage image, ImageOutputOption outputOption) {
		byte[] bimgs = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			String suffix = outputOption.format.name();
			if ("PNG".equalsIgnoreCase(suffix)) {
				PngjWriter.write(image, stream);
			} else if ("WEBP".equalsIgnoreCase(suffix)) {
				ImageIO.write(image, suffix.toLowerCase(), stream);
			} else {
				ImageIO.write(image, suffix, stream);
			}
			bimgs = stream.toByteArray();
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return bimgs;
	}

	private boolean isCacheEnabled(MapParameter param) {
		// Caching needs both the request's flag and the provider-wide setting.
		return param.cacheEnabled && cacheAllowed;
	}

	/**
	 * 获取绘制后的图像
	 */
	private Optional<MapImage> getOrRenderImage(MapImage img, String path, 
			MapParameter newMapParam,
			ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map) {
		// Renders the map to path and fills img from the file. The Optional is empty only when no
		// file exists at the final path afterwards.
		boolean cacheEnabled = isCacheEnabled(newMapParam);
		boolean highlight = false;
		// 判断是否有高亮对象
		if (newMapParam.trackingLayer != null && newMapParam.trackingLayer.highlightTargets.size() > 0) {
			highlight = true;
		}
		// 获取图片写入路径，如果不存在就重新创建一个
		File file = new File(path);
		File directory = new File(file.getParent());
		// mkdir creates only the last folder level; a failure is logged at debug level.
		if (!directory.exists() && !directory.mkdir()) {
			logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_CREATEFILEDIR_FAILD, directory.getAbsolutePath());
		}

		com.torrerio.services.components.commontypes.Layer layerBySelectorField = null;

		// Looks up the root layer tree named after this map in the request.
		layerBySelectorField = findLayer(newMapParam, mapName);
		// 有高亮时添加高亮对象
		if (highlight) {
			// The request's map name is passed as the key for selecting default highlight styles.
			addHighlightTargets(newMapParam.name, newMapParam.trackingLayer, map);
		}
		// 有高亮且未找到对应图层，则输出到临时图片
		if (null == layerBySelectorField && highlight) {
			// Forces PNG on the caller's option because tracking output is always PNG. There are
			// up to three attempts, and then the tracking image path replaces path.
			imageOutputOption.format = OutputFormat.PNG;
			boolean isOutputMap = false;
			final String trackingPath = imageCacheHelper.getTempImageFileName(newMapParam, imageOutputOption);
			isOutputMap = outputTrackingLayer(trackingPath, map);
			if (!isOutputMap) {
				if (logger.isInfoEnabled()) {
					logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
				}
				isOutputMap = outputTrackingLayer(trackingPath, map);
			}
			if (!isOutputMap) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
				isOutputMap = outputTrackingLayer(trackingPath, map);
			}
			if (!isOutputMap) {
				logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
			}
			path = trackingPath;
		} else {
			// 紧凑型缓存出图
			if (useCompactCache && Rectangle2D.isIntersected(newMapParam.bounds, newMapParam.viewBounds) && cacheEnabled && !highlight) {
				// Compact generation is tried up to three times. A generated tile is loaded from
				// the compact store; if that fails, the map is written to path instead.
				boolean isCacheGenerated = cacheTool.generate(newMapParam.bounds,
						newMapParam.viewBounds, newMapParam.viewer, imageOutputOption.format,
						StorageType.Compact, map.getScale(), map, imageOutputOption.transparent);
				if (!isCacheGenerated) {
					if (logger.isInfoEnabled()) {
						logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
					}
					isCacheGenerated = cacheTool.generate(newMapParam.bounds, newMapParam.viewBounds,
							newMapParam.viewer, imageOutputOption.format, StorageType.Compact,
							map.getScale(), map, imageOutputOption.transparent);
				}
				if (!isCacheGenerated) {
					if (logger.isInfoEnabled()) {
						logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
					}
					isCacheGenerated = cacheTool.generate(newMapParam.bounds, newMapParam.viewBounds,
							newMapParam.viewer, imageOutputOption.format, StorageType.Compact,
							map.getScale(), map, imageOutputOption.transparent);
				}
				if (!isCacheGenerated) {
					logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
				}
				if (isCacheGenerated) {
					Optional<MapImage> optionalImg = loadImageFromFile(file, img,
							newMapParam, imageOutputOption);

					if (optionalImg.isPresent()) {
						// 成功读取并处理了图片，直接返回结果
						return optionalImg;
					}
					// 没有成功，则将地图输出到文件
					saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				}
			} else {
				// Ordinary rendering makes up to three attempts to write the image file.
				boolean isOutputMap = saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				if (!isOutputMap) {
					if (logger.isInfoEnabled()) {
						logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
					}
					isOutputMap = saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				}
				if (!isOutputMap) {
					logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
					isOutputMap = saveMapToFile(path, imageOutputOption, imageOutputOption.transparent, map);
				}
				if (!isOutputMap) {
					logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
				}
			}
		}
		// The URL is built even when rendering failed; the timestamp is appended only when the
		// file exists.
		img.imageUrl = cacheTool.pathToUrl(path);

		// 将文件修改时间戳加入url
		if (file.exists()) {
			img.imageUrl += "?_t=" + file.lastModified();
		}
		boolean fillImageSuccess = fillImage(img, path, newMapParam, outputOption);
		return fillImageSuccess?Optional.of(img):Optional.empty();
	}

	/**
	 * A missing file gives null, and so does a read error through readFileBytes.
	 */
	private byte[] readImageFile(String path) {
		byte[] image = null;
		File imageFile = new File(path);
		if (imageFile.exists()) {
			image = readFileBytes(path);
		}
		return image;
	}

	/**
	 * 保存出图
	 * 
	 * @param path
	 *            路径名
	 * @param imageOutputOption
	 *            图片输出设置
	 * @param transparent
	 *            透明度
	 * @param map
	 *            地图
	 * @return 图片可以保存则返回true，否则返回false
	 */
	private boolean saveMapToFile(String path, ImageOutputOption imageOutputOption,
			boolean transparent, com.torrerio.mapping.Map map) {
		// Writes the map in the option's format and reports success. A missing or DEFAULT format
		// is changed to PNG on the caller's option, and PDF always fails. Only
		// IllegalArgumentException is caught; an empty path logs an error and returns false.
		boolean isSuccess = false;
		try {
			if (null != path && path.length()>0) {
				String filePath = path.replaceAll("\\\\", "/");
				File cacheImage = new File(filePath);
				if (!cacheImage.getParentFile().exists()) {
					File dirFile = cacheImage.getParentFile();
					if(dirFile != null){
						if(!dirFile.mkdirs()){
							logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_CREATEFILEDIR_FAILD, dirFile.getAbsolutePath());
						}
					}
				}

				if (null == imageOutputOption.format || imageOutputOption.format.equals(OutputFormat.DEFAULT)) {
					imageOutputOption.format = OutputFormat.PNG;
				}
				if (imageOutputOption.format.equals(OutputFormat.BMP)) {
					isSuccess = map.outputMapToBMP(filePath);
				} else if (imageOutputOption.format.equals(OutputFormat.WEBP)) {
					isSuccess = map.outputMapToWEBP(filePath, imageOutputOption.transparent);
				} else if (imageOutputOption.format.equals(OutputFormat.JPG)) {
					isSuccess = map.outputMapToJPG(filePath);
				} else if (imageOutputOption.format.equals(OutputFormat.GIF)) {
					// Graphics alpha is switched off while the GIF is rendered and restored to its
					// previous value afterwards.
					boolean alphaEnable = map.isGraphicsAlphaEnable();
					if (alphaEnable) {
						map.setGraphicsAlphaEnable(false);
					}
					isSuccess = saveGifToFile(map, filePath, transparent);
					map.setGraphicsAlphaEnable(alphaEnable);
				} else if (imageOutputOption.format.equals(OutputFormat.PDF)) {
					isSuccess = false;
				} else {
					isSuccess = map.outputMapToPNG(filePath, transparent);
				}
			} else {
				logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTIMAGE_PATH_NULL);
			}
		} catch (IllegalArgumentException e) {
			String errorMsg = Tool.getExceptionMsg(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTIMAGE_EXCEPTION), e);
			logger.warn(errorMsg);
		}
		return isSuccess;
	}

	/**
	 * Renders GIF bytes in memory with the requested transparency and writes them; only an
	 * IOException during the write reports failure.
	 */
	private boolean saveGifToFile(com.torrerio.mapping.Map map, String path, boolean transparent) {
		boolean isSuccess = true;
		ImageOutputOption gifListener = new ImageOutputOption(OutputFormat.GIF);
		gifListener.transparent = transparent;
		byte[] imageBytes = renderMapBytes(map, gifListener);
		try {
			FileUtils.writeByteArrayToFile(new File(path), imageBytes);
		} catch (IOException e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 功能描述:计算图像Hash值和DPI的哈希值
	 * 
	 * @param mapTaskHash
	 *            图像Hash
	 * @param dpi
	 *            DPI
	 * @return 哈希字符串
	 */
	private String computeHashCode(String mapTaskHash, double dpi) {
		// Deterministic for the same map hash and DPI, so a given map at a given DPI always
		// resolves to the same cache folder name, and a change in either gives another name. The
		// two seeds are fixed constants.
		return String.valueOf(
				new HashCodeBuilder(2013321, 2013323).append(mapTaskHash).append(dpi).toHashCode());
	}

	/**
	 * 计算返回图片的实际保存路径
	 * 
	 * @param newMapParam
	 *            - 算子的图像参数
	 * @param imageOutputOption
	 *            - 输出图片格式等参数
	 * @param map
	 *            - 地图对象
	 * @param needCacheHashCode
	 *            - 是否需要额外的CacheHashCode
	 * @param outputName
	 *            - 用户传入的出图图片名称
	 */
	private String computeCachePath(MapParameter newMapParam, ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map,
			boolean needCacheHashCode, String outputName) {
		// Chooses where an image for this request lives. A request in another coordinate system,
		// or one UGCCacheToolImpl.cacheable rejects, gets a temporary file. Cacheable requests
		// follow the cache version: 4.0 and DEFAULT ask cacheTool for the name, 5.0 builds a tile
		// path itself when needCacheHashCode is true, and 3.1 uses the simple cache. Version 5.0
		// without needCacheHashCode returns null.
		String imagePath = null;
		OutputFormat format = null;
		ImageType type = null;
		format = imageOutputOption.format;
		if (OutputFormat.BINARY.equals(format) || OutputFormat.DEFAULT.equals(format)) {
			format = OutputFormat.PNG;
		}
		String outputFormat = format.name();
		if (isCoordSysCompatible(newMapParam.prjCoordSys)
				&& UGCCacheToolImpl.cacheable(newMapParam.viewer, outputFormat, this.cacheBounds, newMapParam.viewBounds)) {
			if (CacheVersion.VERSION_40.equals(cacheVersion) || CacheVersion.DEFAULT.equals(cacheVersion)) {
				int dstWidth = newMapParam.viewer.getWidth();
				// The map hash comes from hashCodeCache, else from the map and is cached for next
				// time. Without a map, outputName stands in, and an empty outputName returns null
				// so the caller uses another path.
				String mapHash = getCacheKey(newMapParam,format);
				String hashCode = null;
				if(hashCodeCache.containsKey(mapHash)){
					hashCode = hashCodeCache.get(mapHash);
				}else if(null != map){
					try {
						type = (ImageType) ImageType.parse(ImageType.class, format.name());
					} catch (Exception e) {
						type = ImageType.PNG;
					}
					// At 96 DPI the PNG hash is used directly; at other DPIs the GIF hash is mixed
					// with the DPI through computeHashCode.
					if(newMapParam.dpi == 96) {
						hashCode = map.getHashCode(ImageType.PNG);
					} else {
						hashCode = computeHashCode(map.getHashCode(ImageType.GIF), newMapParam.dpi);
					}
					hashCodeCache.put(mapHash, hashCode);
				} else {
					if(outputName.isEmpty()){
						return null;
					}else{
						hashCode = outputName;
					}
				}

				// cacheVersionText 不为空时，用它代替Hash码
				if (cacheVersionText != null){
					hashCode = cacheVersionText;
				}

				logger.debug("indexBounds:" + cacheBounds);
				String cacheFilePath = this.cacheTool.computeFileName(mapName, hashCode, outputFormat, cacheBounds,
						newMapParam.viewBounds, dstWidth, newMapParam.scale);
				// 透明图片使用 cache_t 目录
				if (imageOutputOption.transparent) {
					if (hashCode == null) {
						hashCode = "null";
					}
					// Transparent images live in a parallel cache_t tree with the same layout.
					cacheFilePath = cacheFilePath.replace("/cache/", "/cache_t/");
				}
				// With hash-less names on and compact cache off, resolveExistingFile may
				// substitute the file without the hash, or the newest file with any hash.
				if (hashInFileName && !useCompactCache) {
					cacheFilePath = resolveExistingFile(cacheFilePath, hashCode);
				}
				File cacheFile = new File(cacheFilePath);
				// A missing opaque file in compact-and-extract mode triggers extraction from the
				// compact store right away; the path is returned either way.
				if (!cacheFile.exists() && !imageOutputOption.transparent) {
					imagePath = cacheFilePath;
					// 需要时从紧凑型缓存中解压出图片
					if (useCompactCache && extractCacheFiles) {
						boolean isExtractSuccess = Toolkit.extractCache2DFile(cacheFile.getAbsolutePath(),
								cacheFile.getParentFile().getAbsolutePath());
						if (map != null) {
							logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTCACHEIMAGE_EXTRACT_PICTURE_WITHHASHCODE,
									imagePath, isExtractSuccess, map.getHashCode(ImageType.PNG));
						} else {
							logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTCACHEIMAGE_EXTRACT_PICTURE,
									imagePath, isExtractSuccess);
						}
					}
				} else {
					imagePath = cacheFilePath;
				}
			} else if (needCacheHashCode && CacheVersion.VERSION_50.equals(cacheVersion)) {
				String mapHash = getCacheKey(newMapParam, format);

				String hashCode = null;
				if(hashCodeCache.containsKey(mapHash)){
					hashCode = hashCodeCache.get(mapHash);
				}else if(null != map){
					try {
						type = (ImageType) ImageType.parse(ImageType.class, format.name());
					} catch (Exception e) {
						type = ImageType.PNG;
					}
					if(newMapParam.dpi == 96) {
						hashCode = map.getHashCode(ImageType.PNG);
					} else {
						hashCode = computeHashCode(map.getHashCode(ImageType.GIF), newMapParam.dpi);
					}
					hashCodeCache.put(mapHash, hashCode);
				} else {
					if(outputName.isEmpty()){
						return null;
					}else{
						hashCode = outputName;
					}
				}

				// cacheVersionText 不为空时，用它代替Hash码
				if (cacheVersionText != null){
					hashCode = cacheVersionText;
				}

				// Column and row count view-sized steps from the origin's left and top edges. With
				// origin left 0 and view left 20, width 10, left is 2.0. A fraction of at least
				// one pixel rounds up: with a 256-pixel viewer, 2.0 stays column 2 but 2.5 gives
				// column 3.
				double left = (newMapParam.viewBounds.getLeft() - cacheBounds.getLeft()) / newMapParam.viewBounds.width();
				double top = (cacheBounds.getTop() - newMapParam.viewBounds.getTop()) / newMapParam.viewBounds.height();
				int col = (int) Math.floor(left);
				int row = (int) Math.floor(top);
				if (!(left - col < 1.0 / newMapParam.viewer.getWidth())) {
					col++;
				}
				if (!(top - row < 1.0 / newMapParam.viewer.getHeight())) {
					row++;
				}
				StringBuilder builder = new StringBuilder();
				builder.append(this.baseUrl).append("cache_t/").append(mapName);
				String formatPost = "";
				// A short letter code for the format goes into the folder name; formats not listed
				// use O.
				switch (format) {
					case PNG:
						formatPost = "P";
						break;
					case PNG8:
						formatPost = "P8";
						break;
					case JPG:
						formatPost = "J";
						break;
					case JPG_PNG:
						formatPost = "JP";
						break;
					case BMP:
						formatPost = "B";
						break;
					case GIF:
						formatPost = "G";
						break;
					case WEBP:
						formatPost = "WP";
						break;
					default:
						formatPost = "O";
				}
				builder.append("/").append(formatPost).append("_").append(newMapParam.viewer.getWidth()).append("_");

				// The hash joins the folder name unless hash-less names are on and compact cache
				// is off.
				if (!hashInFileName || useCompactCache) {
					builder.append(hashCode);
				}
				// Next comes the rounded reciprocal of the scale, so scale 1/50000 gives folder
				// 50000.
				builder.append("/")
						.append(Math.round(LargeDouble.divide(1.0, newMapParam.scale)));
				// Columns and rows are grouped in blocks of 128 by floor division: 130 falls in
				// block 1, -1 in block -1, -129 in block -2. The path ends
				// .../<y>/<x>/<row>x<col>.<ext>.
				int x = col >= 0 ? col / 128 : (col - 127) / 128;
				int y = row >= 0 ? row / 128 : (row - 127) / 128;
				builder.append("/").append(y).append("/").append(x).append("/").append(row).append("x").append(col)
						.append(".").append(format.postfix());
				imagePath = builder.toString();
			}else{
				if (CacheVersion.VERSION_31.equals(cacheVersion)) {
					// The 3.1 layout takes its relative URL from the simple cache helper and
					// places it under baseUrl.
					imagePath = this.baseUrl + "/cache" + simpleCacheHelper.getImageRelativeURL(newMapParam, imageOutputOption);
				}
			}
		} else {
			// Non-cacheable requests get a temporary file name from the image cache helper.
			imagePath = imageCacheHelper.getTempImageFileName(newMapParam, imageOutputOption);
		}
		return imagePath;
	}

	/**
	 * 功能描述:当开启 HashInFileName 时，尝试使用含有HashCode的路径。 若该路径无效，再尝试不含有HashCode的路径。
	 * 
	 * @param path
	 *            - 打算使用的路径
	 * @param hashCode
	 *            - 该缓存对应的 HashCode
	 * @return - 路径
	 */
	private String resolveExistingFile(String path, String hashCode) {
		// For .../abc_123.png with hash 123, the name splits around _123 into abc and .png. The
		// path itself wins if present, then abc.png, then the most recently modified file starting
		// with abc and ending with .png, and finally the original path. A name where the split
		// does not give exactly two parts returns the path unchanged.
		File file = new File(path);
		// 该路径存在，则直接返回
		if (file.exists()) {
			return path;
		}
		// 从路径名中分离出 HashCode
		String[] fileNameInfo = file.getName().split("_" + hashCode);
		if (fileNameInfo.length != 2) {
			return path;
		}
		// 去除 HashCode 得到的名称
		String pureFileName = fileNameInfo[0] + fileNameInfo[1];
		File parentFile = file.getParentFile();
		File pureFile = new File(parentFile, pureFileName);
		// 若去除 HashCode 后的文件存在，则直接返回
		if (pureFile.exists()) {
			return pureFile.getAbsolutePath();
		}
		// 文件夹存在的情况下，遍历文件夹，
		// 返回前缀和后缀都匹配且最晚修改的文件
		if (parentFile.exists()) {
			File[] files = parentFile.listFiles(new InnerUGCMapProvider.IgnoreHashCodeFilenameFilter(fileNameInfo[0], fileNameInfo[1]));
			File latestFile = null;
			for (File value : files) {
				if (latestFile == null || latestFile.lastModified() < value.lastModified()) {
					latestFile = value;
				}
			}
			if (latestFile != null) {
				return latestFile.getAbsolutePath();
			}
		}
		// 若所有的路径都不存在，返回原始路径
		return path;
	}

	/**
	 * Accepts any name with the given prefix and suffix, whatever sits between them where the hash
	 * was.
	 */
	static class IgnoreHashCodeFilenameFilter implements FilenameFilter {

		private String prefix;
		private String suffix;

		public IgnoreHashCodeFilenameFilter(String prefix, String suffix) {
			this.prefix = prefix;
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(prefix) && name.endsWith(suffix);
		}
	}

    /**
     * 是否兼容出图参数的坐标系
     */
    private boolean isCoordSysCompatible(PrjCoordSys prjCoordSys ){
        // A request without a system, or with the same positive EPSG code as the default, is
        // compatible; otherwise full equality decides.
        if (prjCoordSys == null) {
            return true;
        }
        if (prjCoordSys.epsgCode > 0 && prjCoordSys.epsgCode == mapParameter.prjCoordSys.epsgCode) {
            return true;
        }
        return prjCoordSys.equals(mapParameter.prjCoordSys);
    }

    /**
     * Handles a cache miss: computes the cache path (or a temp name when there is none), tries the
     * compact store, generates compact tiles when allowed, and finally renders the map to the
     * path. When every step fails, the returned image has only its parameter.
     */
    private MapImage queryMapImage( MapParameter newMapParam, ImageOutputOption outputOption, com.torrerio.mapping.Map map) {
        // 将查询到的图片信息添加到图片实例中
        MapImage mapImage = new MapImage(new MapParameter(newMapParam));
		
		ImageOutputOption option = new ImageOutputOption(outputOption);
		String imagePath = computeCachePath(newMapParam, option, map, false, "");
		if (imagePath == null) {
			imagePath = imageCacheHelper.getTempImageFileName(newMapParam, option);
		}
		File imageFile = new File(imagePath);

        // 文件不存在时，查询紧凑型缓存
        if (!imageFile.exists()) {
            // The file is missing here, so loadImageFromFile either extracts it or reads the
            // compact store into memory.
            Optional<MapImage> optionalImg = loadImageFromFile(imageFile, mapImage, newMapParam,
                    outputOption);
            if (optionalImg.isPresent()) {
                return optionalImg.get();
            }
        }

		// Compact generation needs a version other than 3.1, compact mode, an intersection with
		// the cache origin rectangle and a cacheable request; it is tried up to three times.
		if (!CacheVersion.VERSION_31.equals(cacheVersion) && useCompactCache && Rectangle2D.isIntersected(cacheBounds, newMapParam.viewBounds)
				&& UGCCacheToolImpl.cacheable(newMapParam.viewer, outputOption.format.toString(), cacheBounds, newMapParam.viewBounds)) {
			boolean isCacheGenerated = cacheTool.generate(cacheBounds, newMapParam.viewBounds, newMapParam.viewer,
					outputOption.format, StorageType.Compact, map.getScale(), map, outputOption.transparent);
			if (!isCacheGenerated) {
				logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
				isCacheGenerated = cacheTool.generate(cacheBounds, newMapParam.viewBounds, newMapParam.viewer, outputOption.format,
						StorageType.Compact, map.getScale(), map, outputOption.transparent);
			}
			if (!isCacheGenerated) {
				logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
				isCacheGenerated = cacheTool.generate(cacheBounds, newMapParam.viewBounds, newMapParam.viewer, outputOption.format,
						StorageType.Compact, map.getScale(), map, outputOption.transparent);
			}
			if (!isCacheGenerated) {
				logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
			}
			if (isCacheGenerated) {
				Optional<MapImage> optionalImage = loadImageFromFile(imageFile, mapImage, newMapParam, outputOption);
				if (optionalImage.isPresent()) {
					return optionalImage.get();
				}
			}
		}

		// 判断对应查询矩形位置是否存在地图快照，存在则进行处理，不存在则忽略，不进行处理，也不算异常
		outputMap(imagePath, option, map);
		if (imageFile.exists()) {
			fillImage(mapImage, imagePath, newMapParam, outputOption);
		}
        return mapImage;
    }
	
	/**
	 * 从自研缓存读取地图
	 */
	private MapImage getCachedMapImage(MapParameter newMapParam,
			ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map, boolean IsPossibleQueryTiles) {
		// Returns a cached image or null and never renders. IsPossibleQueryTiles is passed on as
		// needCacheHashCode, which enables the 5.0 tile path.
		if (!isCacheEnabled(newMapParam)) {
			return null;
		}

		MapImage cachedMap = new MapImage();
		cachedMap.mapParam = new MapParameter(newMapParam);

		ImageOutputOption option = new ImageOutputOption(imageOutputOption);
		String cachePath = computeCachePath(newMapParam, option, map, IsPossibleQueryTiles, "");
		// For 5.0 caches the dedicated helper is asked first, before the computed path is used.
		if (CacheVersion.VERSION_50.equals(cacheVersion) ) {
			final MapImage cache = mapCacheV5Helper.getMapImage(newMapParam, imageOutputOption, map, cacheBounds);
			if (null != cache) {
				return cache;
			}
		}
		if(null == cachePath){
			return null;
		}
        File imageFile = new File(cachePath);

		// 若使用紧凑型缓存模式，总是从紧凑型缓存读取
		final boolean IsPossibleQueryCompactCache = this.useCompactCache && !CacheVersion.VERSION_31.equals(cacheVersion);
		// Compact mode outside 3.1 reads through loadImageFromFile; otherwise a plain file must
		// exist at the path.
		if(IsPossibleQueryCompactCache ) {
			Optional<MapImage> image = loadImageFromFile(imageFile, cachedMap, newMapParam, imageOutputOption);
			return image.isPresent() ? image.get():null;
		}else {
			// 文件存在，则从自研缓存读取图片
	        if (imageFile.exists()) {
	            fillImage(cachedMap, cachePath, newMapParam, imageOutputOption);
	            return cachedMap;
	        }
				
			// 文件不存在，则直接返回 NULL
			return null;			
		}
	}

	/**
	 * 从紧凑型缓存读出图片，并填充查询结果。
	 * 
	 * @param imageFile
	 *            - 将要用来填充查询结果的 缓存
	 * @param mapCache
	 *            - 存放地图查询结果的 缓存，若成功则用 缓存填充 之。
	 * @param newMapParam
	 *            - 地图查询参数
	 * @param imageOutputOption
	 *            出图参数
	 * @return 成功加载地图图片并填充查询结果时返回该图片，否则为空。
	 */
	private Optional<MapImage> loadImageFromFile(File imageFile, MapImage mapCache, 
			MapParameter newMapParam,
			ImageOutputOption imageOutputOption) {
		// Two modes. With extraction on, a missing file is extracted into its folder and then
		// served from disk. Otherwise MapCacheBuilder reads the bytes for the path out of the
		// compact store, and the image carries bytes and no URL.
		String imagePath = imageFile.getAbsolutePath();
		// 如果需要解压紧凑型缓存
		if (extractCacheFiles) {
			// 判断该缓存文件是否存在，不存在才执行解压操作
			if (!imageFile.exists()) {
				boolean isExtractSuccess = Toolkit.extractCache2DFile(imageFile.getAbsolutePath(),
						imageFile.getParentFile().getAbsolutePath());
				if (!isExtractSuccess) {
					return Optional.empty();
				}
				if (!imageFile.exists()) {
					return Optional.empty();
				}
			}
			fillImage(mapCache, imagePath, newMapParam, imageOutputOption);
		} else {
			MapCacheBuilder cacheBuilder = new MapCacheBuilder();
			if (CacheVersion.VERSION_40.equals(cacheVersion) || CacheVersion.DEFAULT.equals(cacheVersion)) {
				cacheBuilder.setVersion(MapCacheVersion.VERSION_40);
			} else if (CacheVersion.VERSION_50.equals(cacheVersion)) {
				cacheBuilder.setVersion(MapCacheVersion.VERSION_50);
			}
			// Version 3.1 leaves the builder's version unset, and the second argument is passed
			// empty.
			byte[] imageBytes = cacheBuilder.getImageData(imageFile.getAbsolutePath(), "");

			if (null == imageBytes) {
				return Optional.empty();
			}
			// When no file exists at the path, fillImage leaves mapCache untouched; either way the
			// bytes set next are what the caller gets.
			fillImage(mapCache, imagePath, newMapParam, imageOutputOption);
			// 提取到内存，则图片URL为空
			mapCache.imageUrl = null;
			mapCache.imageData = imageBytes;
		}
		return Optional.of(mapCache);
	}

    /**
     * Fills an image from a file on disk and reports whether the file existed. FILEURI gets the
     * local path, and BINARY without bytes gets the file content and no URL. Everything else,
     * including BINARY that already has bytes, gets a timestamped URL with the encoded map name.
     */
    private boolean fillImage(MapImage mapImage, String imagePath, MapParameter mapParameter, ImageOutputOption outputOption) {
        File imageFile = new File(imagePath);

        if (!imageFile.exists()) {
            return false;
        } else {
            mapImage.lastModified = imageFile.lastModified();
            ReturnType returnType = mapParameter.returnType;

            if (ReturnType.FILEURI.equals(returnType)) {

                mapImage.imageUrl = imagePath;

            } else if (mapImage.imageData == null && ReturnType.BINARY.equals(returnType)) {

                mapImage.imageData = this.readImageFile(imagePath);
                mapImage.imageUrl = null;

            } else {

                mapImage.imageUrl = cacheTool.pathToUrl(imagePath) + "?_t=" + imageFile.lastModified();

                if (this.encodedMapName != null) {
                    mapImage.imageUrl = mapImage.imageUrl.replace(this.mapName, this.encodedMapName);
                }
            }
        }

        return true;
    }

    /**
     * 将地图保存为文件，失败时最多再重试两次
     *
     * @param mapPath path to target map file
     * @param imageOutputOption image parameters object
     * @param map map
     */
    private void outputMap(String mapPath, ImageOutputOption imageOutputOption, com.torrerio.mapping.Map map) {
        // saveMapToFile may change the option's format to PNG on the first attempt, and the
        // retries then use that format.
        boolean success = saveMapToFile(mapPath, imageOutputOption, imageOutputOption.transparent, map);

        // 失败后重试
        if (!success) {
            logger.info(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_FIRSTTIME_FAIL);
            success = saveMapToFile(mapPath, imageOutputOption, imageOutputOption.transparent, map);
        }

        // 仍然失败，再次尝试
        if (!success) {
            logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_SECONDTIME_FAIL);
            success = saveMapToFile(mapPath, imageOutputOption, imageOutputOption.transparent, map);
        }

        if (!success) {
            logger.error(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTMAP_RETURN_FALSE);
        }
    }

    /**
     * Logs and returns null on any read error.
     */
    private byte[] readFileBytes(String imagePath) {
        try (FileInputStream fis = new FileInputStream(imagePath)) {
            return IOUtils.toByteArray(fis);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return null;
        }
    }

    /**
     * Writes only the tracking layer, as PNG with transparency on, after creating missing parent
     * folders. An empty or null path logs an error and returns false.
     */
    private boolean outputTrackingLayer(String imagePath, com.torrerio.mapping.Map map) {
        boolean bOutputTrackingImageSuccess = false;
        if (imagePath != null && imagePath.length() > 0) {
            File file = new File(imagePath);
            if (!file.getParentFile().exists()) {
                File parentFolder = file.getParentFile();
                if (parentFolder != null) {
                    boolean bMakedir = parentFolder.mkdirs();
                    if (!bMakedir) {
                        logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_OUTPUTTRACKINGIMAGE_CREATEFILEDIR_FAILD, parentFolder.getAbsolutePath());
                    }
                }
            }
            bOutputTrackingImageSuccess = map.outputTrackingLayerToPNG(imagePath, true);
        } else {
            logger.error(UGCMapProviderResource.UGCMAPPROVIDER_TOUTPUTTRACKINGIMAGE_FILEPATH_NULL);
        }
        return bOutputTrackingImageSuccess;
    }

    /**
     * Adds each target's geometries to the map's tracking layer, plus the records with the listed
     * ids. The first argument only selects default highlight styles, which differ for points,
     * lines and regions.
     */
    private void addHighlightTargets(String trackingImagePath, TrackingLayer trackingLayerObject,
                                     com.torrerio.mapping.Map map) {
        com.torrerio.mapping.TrackingLayer ugoTrackingLayer = map.getTrackingLayer();

        for (HighlightTarget target : trackingLayerObject.highlightTargets) {
            if (target == null) {
                continue;
            }

            Geometry[] geometries = target.geometries;
            int[] tabularIDs = target.geometryIDs;
            String layerName = target.name;
            Style highlightStyle = target.style;

            GeoStyle ugoStyle = (highlightStyle == null) ? null : CommontypesConversion.getUGOStyle(highlightStyle);

            for (Geometry geometry : geometries) {
                // 转换UGO类
                com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(geometry);

                // Non-text geometry gets the target's style or the per-type default. GeoText gets
                // a text style only when its source is a GeometryText, and GeoText3D is not added.
                if (!(ugoGeometry instanceof GeoText) && !(ugoGeometry instanceof GeoText3D)) {
                    GeoStyle newStyle = (ugoStyle == null) ? getHighlightStyle(trackingImagePath, ugoGeometry.getType())
                            : ugoStyle;
                    ugoGeometry.setStyle(newStyle);
                    ugoTrackingLayer.add(ugoGeometry, "");
                } else if (ugoGeometry instanceof GeoText) {
                    GeoText geoText = (GeoText) ugoGeometry;
                    if (geometry instanceof GeometryText) {

                        TextStyle textStyle = CommontypesConversion
                                .getUGOTextStyle(((GeometryText) geometry).textStyle);
                        geoText.setTextStyle(textStyle);
                        ugoTrackingLayer.add(geoText, "");
                    }

                }
            }

            // Records are added only when the target names a layer and ids; they are fetched by id
            // from that layer's vector dataset with a static cursor.
            if (layerName == null || layerName.length() <= 0 || tabularIDs == null || tabularIDs.length <= 0) {
                continue;
            }

            // 获取查询图层
            com.torrerio.mapping.Layer ugoLayer = map.getLayers().get(layerName);

            // 获取dataset
            DatasetVector dtv = (DatasetVector) ugoLayer.getDataset();

            // 执行查询操作
            com.torrerio.data.Recordset ugoRecordset = dtv.query(tabularIDs, CursorType.STATIC);

            if (ugoRecordset == null) {
                return;
            }
            ugoRecordset.moveFirst();

            // 循环添加跟踪对象
            while (!ugoRecordset.isEOF()) {
                // 获取要素

                com.torrerio.data.Geometry ugoRecordsetGeometry = ugoRecordset.getGeometry();

                GeoStyle newStyle = (ugoStyle == null) ? getHighlightStyle(trackingImagePath, ugoRecordsetGeometry.getType())
                        : ugoStyle;

                if (!(ugoRecordsetGeometry instanceof GeoText)) {
                    ugoRecordsetGeometry.setStyle(newStyle);
                } else {
                    // 如果是文本对象，则需要将前景色设置为蓝色
                    GeoText geoText = (GeoText) ugoRecordsetGeometry;
                    TextStyle textStyle = geoText.getTextStyle();
                    textStyle.setForeColor(new Color(0, 0, 255));
                    geoText.setTextStyle(textStyle);

                    ugoTrackingLayer.add(geoText, "");
                }
                // 加入追踪图层
                ugoTrackingLayer.add(ugoRecordsetGeometry, "");

                // Each record geometry is disposed after being added, and the recordset after the
                // loop.
                ugoRecordsetGeometry.dispose();
                ugoRecordset.moveNext();
            }
            ugoRecordset.dispose();
        }
    }

    /**
     * Picks the configured highlight style for points, lines or regions; any other geometry type
     * passes null to the conversion.
     */
    private GeoStyle getHighlightStyle(String mapImagePath, com.torrerio.data.GeometryType geometryType) {

        Style tempStyle = null;
        if (com.torrerio.data.GeometryType.GEOPOINT.equals(geometryType)) {
            tempStyle = setting.getHighlightPointStyle(mapImagePath);
        } else if (com.torrerio.data.GeometryType.GEOLINE.equals(geometryType)) {
            tempStyle = setting.getHighlightLineStyle(mapImagePath);
        } else if (com.torrerio.data.GeometryType.GEOREGION.equals(geometryType)) {
            tempStyle = setting.getHighlightRegionStyle(mapImagePath);
        }
        return CommontypesConversion.getUGOStyle(tempStyle);
    }

    private QueryResult doQuery(Geometry geomSearching, double distance, Rectangle2D bounds,
                               QueryParameterSet queryParameterSet, SpatialQueryMode spatialQueryMode, QueryMode queryMode) {
        // Shared engine for every query mode. It validates the set, fills a default expect count
        // and rejects an empty parameter list, then standardizes it and borrows a map. The query
        // parameters are walked in order, and recordsets are collected across layers with
        // start-record and expect-count paging.
        checkNotNull(queryParameterSet, QUERY_PARAMETER_SET_KEY);
        applyExpectCount(queryParameterSet);
        if (null == queryParameterSet.queryParams || queryParameterSet.queryParams.length == 0) {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_QUERYPARAMETERSET_QUERYPARAMS_NULL);
            logger.warn(msg);
            throw new IllegalArgumentException(msg);
        }

        queryParameterSet.standardize();

        MapStatusManager manager = null;
        QueryResult queryResult = null;
        try {
            // Queries set the per-thread flag to true before borrowing a map.
            threadFlag.set(true);
            manager = acquireStatusManager();

            com.torrerio.mapping.Map map = manager.getMap();
            QueryResult tempResult = new QueryResult();
            Layers layers = map.getLayers();

            QueryParameterSet tempQueryParameterSet = new QueryParameterSet(queryParameterSet);
            int totalCount = 0;
            // Targets default to the map's coordinate system; a request in another system can
            // replace it per layer below.
            com.torrerio.data.PrjCoordSys targetCoordinateSystem = CommontypesConversion.getUGOPrjCoordSys(mapParameter.prjCoordSys);
            // An expect count of 0 with ignoreTotalCount asks for nothing, so an empty result
            // returns at once.
            if (tempQueryParameterSet.expectCount == 0 && tempQueryParameterSet.ignoreTotalCount) {
                return tempResult;
            }
            if (tempQueryParameterSet.queryParams == null) {
                throw new IllegalArgumentException("QueryParameters.queryParams is null");
            }

            // 要素记录集到接口返回的featureset的转换
            int queryparagraphCount = tempQueryParameterSet.queryParams.length;

            ArrayList<Object> recordsetArrayList = new ArrayList<Object>();
            int recordCount = 0;
            boolean isNeedContinue = true;
            // The loop keeps going while records are still needed, or through every parameter when
            // totals are wanted.
            queryParamLoop:
            for (int i = 0; i < queryparagraphCount && (isNeedContinue || !tempQueryParameterSet.ignoreTotalCount); i++) {
                com.torrerio.mapping.Layer ugoLayer = null;
                String queryLayer = null;
                if (tempQueryParameterSet.queryParams[i] != null) {
                    queryLayer = tempQueryParameterSet.queryParams[i].name;
                    // Each top-level layer is checked: groups are searched recursively by name,
                    // and a GeoTools group answers the parameter by itself and skips the native
                    // path.
                    for (int j = 0; j < layers.getCount(); j++) {
                        if (layers.get(j) instanceof LayerGroup) {
                            ugoLayer = findLayerByName(ugoLayer, layers.get(j), queryLayer);
                        }
                        if (layers.get(j) instanceof LayerGeotoolsGroup) {
                            LayerGeotoolsGroup group = (LayerGeotoolsGroup) (layers.get(j));
                            List<org.geotools.map.Layer> subLayers = group.getLayers();
                            for (org.geotools.map.Layer subLayer : subLayers) {
                                // GeoTools sub-layers match when their title contains the
                                // parameter name, so several can answer one parameter. The
                                // parameter is renamed to the schema type name, which
                                // getQueryResult passes to store.getFeatureSource.
                                if (subLayer.getTitle().contains(queryLayer)) {
                                    DataStore dataStore = subLayer.getFeatureSource().getDataStore();
                                    try {
                                        Name typeName = (subLayer.getFeatureSource()).getSchema().getName();
                                        if (typeName != null) {
                                            String localName = typeName.toString();
                                            if (StringUtils.isNotBlank(localName)) {
                                                tempQueryParameterSet.queryParams[i].name = localName;
                                            }
                                        }
                                        if (queryMode.equals(QueryMode.SQL)) {
                                            String attributeFilter = tempQueryParameterSet.queryParams[i].attributeFilter;
                                            // The always-false filters 0=1 and 1=2 are cleared, so
                                            // the GeoTools query runs with no attribute filter.
                                            if (attributeFilter.equals("0=1") || attributeFilter.equals("1=2")) {
                                                tempQueryParameterSet.queryParams[i].attributeFilter = "";
                                            }
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], null, null, mapParameter.prjCoordSys, 0, null,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult
                                            );
                                        } else if (queryMode.equals(QueryMode.DISTANCE) || queryMode.equals(QueryMode.FINDNEAREST)) {
                                            // 以geomSearching为中心按distance构造缓冲区
                                            Geometry bufferedGeometry = GeoPackageGeometryConversion.getGeometry(GeoPackageGeometryConversion.getJtsGeometry(geomSearching).buffer(distance));
                                            SpatialQueryMode spatialQueryModeLocal = SpatialQueryMode.INTERSECT;
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], bufferedGeometry, spatialQueryModeLocal, mapParameter.prjCoordSys, 0, null,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult);
                                        } else if (queryMode.equals(QueryMode.GEOMETRY)) {
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], geomSearching, spatialQueryMode, mapParameter.prjCoordSys, 0, null,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult);

                                        } else if (queryMode.equals(QueryMode.BOUNDS)) {
                                            tempResult = getQueryResult(dataStore, tempQueryParameterSet.queryParams[i], null, null, mapParameter.prjCoordSys, 0, bounds,
                                                    tempQueryParameterSet.queryOption, recordCount, totalCount, isNeedContinue, tempQueryParameterSet, queryLayer, tempResult);
                                        }
                                        // Each GeoTools answer replaces the running total and adds
                                        // its recordsets. A failure is logged and the next
                                        // sub-layer is tried.
                                        totalCount = tempResult.totalCount;
                                        if (tempResult.recordsets != null) {
                                            recordsetArrayList.addAll(Arrays.asList(tempResult.recordsets));
                                        }
                                    } catch (Exception e) {
                                        logger.warn(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_FAILED, queryLayer));
                                    }
                                }
                            }
                            // After a GeoTools group the parameter is finished, and later layers
                            // are not examined for it.
                            continue queryParamLoop;
                        }
                    }
                    // An exact top-level name overrides any match found inside groups; no match at
                    // all throws IllegalArgumentException.
                    if (layers.contains(queryLayer)) {
                        ugoLayer = layers.get(queryLayer);
                    }
                    if (ugoLayer == null) {
                        String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_UGOLAYER_NULL) + "(" + queryLayer + ")";
                        throw new IllegalArgumentException(msg);
                    }

                    // 获取图层数据集
                    Dataset ugoDataset = ugoLayer.getDataset();
                    // Layers without a dataset or with a non-vector dataset are skipped without
                    // error.
                    if (ugoDataset == null) {
                        logger.info(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_GETDATASET_NULL, queryLayer);
                        continue;
                    }
                    if (!isVectorDataset(ugoDataset)) {
                        continue;
                    }

                    checkCadQuery(queryMode, "\u6700\u8fd1\u5730\u7269\u67e5\u627e\u3001\u8ddd\u79bb\u67e5\u8be2\u548c\u7a7a\u95f4", ugoDataset);

                    String filterString = "";
                    String orderBy = "";
                    String groupBy = "";
                    int[] tabularIDs = new int[0];
                    if (tempQueryParameterSet.queryParams[i] != null) {
                        // The parameter's filter, cleaned by QueryHelper.filterSQL, is ANDed with
                        // the layer's display filter, so features the layer hides stay out of the
                        // result. POP > 10 plus TYPE = 1 gives POP > 10 AND TYPE = 1.
                        filterString = QueryHelper.filterSQL(tempQueryParameterSet.queryParams[i].attributeFilter);
                        orderBy = tempQueryParameterSet.queryParams[i].orderBy;
                        groupBy = tempQueryParameterSet.queryParams[i].groupBy;
                        tabularIDs = tempQueryParameterSet.queryParams[i].ids;
                    }

                    if (filterString == null) {
                        filterString = "";
                    }

                    QueryParameter queryParameter = ugoLayer.getDisplayFilter();
                    String attributeFilter = null;
                    if (queryParameter != null) {
                        attributeFilter = queryParameter.getAttributeFilter();
                    }
                    if (StringUtils.isNotBlank(attributeFilter)) {
                        if (StringUtils.isBlank(filterString)) {
                            filterString = attributeFilter;
                        } else {
                            filterString = filterString + " AND " + attributeFilter;
                        }
                    }

                    if (orderBy == null) {
                        orderBy = "";
                    }

                    if (groupBy == null) {
                        groupBy = "";
                    }

                    com.torrerio.data.Recordset recordset = null;
                    com.torrerio.data.Geometry geometry = CommontypesConversion.getUGOGeometry(geomSearching);

                    com.torrerio.data.PrjCoordSys originalDatasetCoordinateSystem = ugoDataset.getPrjCoordSys();
                    // Projection is considered only when the target and the dataset are both earth
                    // systems. A planar dataset is treated as the configured data projection type.
                    boolean queryNeedProject = targetCoordinateSystem != null
                            && !CoordinateConversionToolUseUGO.isPlaneCoordSys(targetCoordinateSystem) && !CoordinateConversionToolUseUGO.isPlaneCoordSys(originalDatasetCoordinateSystem);

                    PrjCoordSysType originalDatasetCoordinateSystemType = CoordinateConversionToolUseUGO.isPlaneCoordSys(originalDatasetCoordinateSystem)
                            ? setting.dataPrjCoordSysType : CommontypesConversion.getPrjCoordSys(originalDatasetCoordinateSystem).type;
                    boolean dynamicProjection = mapParameter.dynamicProjection;
                    // When the request names a coordinate system of a different type from the
                    // dataset's, that system becomes the target with its EPSG code; the same type
                    // turns projection off.
                    if (null != originalDatasetCoordinateSystemType && null != tempQueryParameterSet.prjCoordSys) {
                        if (tempQueryParameterSet.prjCoordSys.type.value() != originalDatasetCoordinateSystemType.value()) {
                            // datas need to dynamic projection from one coordinate
                            // system to another type.
                            dynamicProjection = true;
                            targetCoordinateSystem = CommontypesConversion.getUGOPrjCoordSys(tempQueryParameterSet.prjCoordSys);
                            if (null != targetCoordinateSystem) {
                                targetCoordinateSystem.setEPSGCode(tempQueryParameterSet.prjCoordSys.epsgCode);
                            }
                        } else {
                            dynamicProjection = false;
                        }
                    }
                    // Conversion happens only when dynamic projection is on, both systems are
                    // earth systems, and they differ.
                    boolean needProject = dynamicProjection && queryNeedProject
                            && !originalDatasetCoordinateSystem.equals(targetCoordinateSystem);

                    if (queryMode.equals(QueryMode.SQL)) {
                        recordset = querySingleLayer(ugoLayer, filterString, orderBy, groupBy, tabularIDs, tempQueryParameterSet);
                    } else if (queryMode.equals(QueryMode.DISTANCE)) {
                        recordset = queryByDistanceFromSingleLayer(geometry, targetCoordinateSystem, needProject, ugoLayer, distance, filterString, tabularIDs, tempQueryParameterSet);
                    } else if (queryMode.equals(QueryMode.GEOMETRY)) {
                        recordset = queryByGeometryFromSingleLayer(geometry, targetCoordinateSystem, needProject, ugoLayer, spatialQueryMode, filterString, orderBy, groupBy, tabularIDs, tempQueryParameterSet);
                    } else if (queryMode.equals(QueryMode.FINDNEAREST)) {
                        com.torrerio.data.Geometry geo = null;
                        // Nearest search uses a point as given, and for any other geometry its
                        // bounding rectangle, in a plain distance query.
                        if (geometry instanceof GeoPoint) {
                            geo = (GeoPoint) geometry;
                        } else {
                            geo = CommontypesConversion.getUGOGeometry(Geometry
                                    .fromRect2D(CommontypesConversion
                                            .getRectangle2D(geometry
                                                    .getBounds())));
                        }
                        recordset = queryByDistanceFromSingleLayer(geo, targetCoordinateSystem, needProject, ugoLayer, distance, filterString, tabularIDs, queryParameterSet);
                        geo.dispose();
                    } else if (queryMode.equals(QueryMode.BOUNDS)) {
                        Rectangle2D rect2D = bounds;
                        recordset = queryByBoundsFromSingleLayer(ugoLayer, new com.torrerio.data.Rectangle2D(rect2D.getLeft(), rect2D.getBottom(), rect2D.getRight(), rect2D.getTop()), targetCoordinateSystem, needProject, filterString, tabularIDs, tempQueryParameterSet);
                    }

                    if (geometry != null) {
                        geometry.dispose();
                    }

                    // 构造QueryResult
                    if (recordset == null) {
                        logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_UGORECORDSET_NULL);
                        continue;
                    }

                    // Paging across layers: with startRecord 5 and expectCount 10, a layer of 8
                    // yields records 5 to 7 and leaves 7 to fetch from the next layer at start 0;
                    // a following layer of 20 yields 7 and stops the walk. A startRecord past a
                    // layer's count is reduced by that count, and the layer contributes nothing.
                    recordCount = recordset.getRecordCount();
                    if (recordCount >= 0) {
                        if (recordCount == 0) {
                            logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSET_UGORECORDCOUNT_ZERO, queryLayer);
                        }
                        // 计算totalcount
                        totalCount += recordCount;
                        // 计算recordset
                        if (isNeedContinue) {
                            if (tempQueryParameterSet.startRecord <= recordCount) {
                                boolean needBreak = (tempQueryParameterSet.expectCount != 0
                                        && tempQueryParameterSet.expectCount <= recordCount - tempQueryParameterSet.startRecord);
                                Object obj = getRecordsetValues(recordset, queryLayer, tempQueryParameterSet, needProject,
                                        targetCoordinateSystem);
                                recordsetArrayList.add(obj);
                                if (needBreak) {
                                    isNeedContinue = false;
                                } else {
                                    if (recordCount > 0 && tempQueryParameterSet.expectCount != 0) {
                                        tempQueryParameterSet.expectCount = tempQueryParameterSet.expectCount - (recordCount - tempQueryParameterSet.startRecord);
                                    }
                                    tempQueryParameterSet.startRecord = 0;
                                }
                            } else {
                                tempQueryParameterSet.startRecord = tempQueryParameterSet.startRecord - recordCount;
                            }
                        }
                    } else {
                        logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSET_UGORECORDCOUNT_MINUS,
                                queryLayer, String.valueOf(recordCount));
                    }

                    // The native recordset is closed and disposed once its values have been
                    // copied.
                    recordset.close();
                    recordset.dispose();
                }
            }

            // The result object left by the GeoTools path, or a fresh one, receives the totals;
            // currentCount is the number of features actually returned.
            queryResult = tempResult;
            queryResult.totalCount = totalCount;
            queryResult.currentCount = 0;
            int size = recordsetArrayList.size();
            queryResult.recordsets = new Recordset[size];
            for (int j = 0; j < size; j++) {
                Object obj = recordsetArrayList.get(j);
                if (obj != null) {
                    queryResult.recordsets[j] = (Recordset) obj;
                }
                if (queryResult.recordsets[j] != null && queryResult.recordsets[j].features != null) {
                    queryResult.currentCount += queryResult.recordsets[j].features.length;
                }
            }
            return queryResult;
        } finally {
            mapPool.release(manager);
        }
    }
	private static final double ZERO_TOLERANCE = 1e-09;
	private static final String NAME_SEPARATOR = "___";
	private String currentMapName;

	/**
	 * Runs one GeoTools query for a parameter and pages it like the native path; FIELD queries
	 * return only the schema's field names. The int and boolean arguments are local copies, so
	 * only queryParameters and queryResult carry state back to doQuery, and queryResult is also
	 * the return value.
	 */
	protected QueryResult getQueryResult(
			DataStore store,
			com.torrerio.services.components.commontypes.QueryParameter queryParameter, Geometry geometry,
			SpatialQueryMode queryMode, PrjCoordSys clipPrjCoordSys, int startRecord, Rectangle2D clipBounds,
			QueryOption option, int ugoRecordCount, int totalRecord, boolean returnAllOfLayer,
			QueryParameterSet queryParameters, String layerName, QueryResult queryResult) throws IOException, MismatchedDimensionException, FactoryException {
		String typeName = queryParameter.name;
		SimpleFeatureSource featureSource = store.getFeatureSource(typeName);

		Query query = buildQuery(featureSource, typeName, queryParameter, clipBounds, geometry, queryMode, option);
		List<AttributeDescriptor> descriptors = featureSource.getSchema().getAttributeDescriptors();
		String[] returnFieldName = new String[descriptors.size()];
		for (int j = 0; j < descriptors.size(); j++) {
			returnFieldName[j] = descriptors.get(j).getName().toString();
		}
		Recordset recordset = new Recordset();
		recordset.fields = returnFieldName;
		recordset.fieldCaptions = returnFieldName;
		if(option.equals(QueryOption.FIELD)){
			queryResult.recordsets = new Recordset[1];
			queryResult.recordsets[0] = recordset;
			return queryResult;
		}
		List<Feature> features = queryFeatures(featureSource, query, clipPrjCoordSys, startRecord).features;
		List<Recordset> recordsetArray = new ArrayList<Recordset>();
		ugoRecordCount = features.size();
		if (ugoRecordCount == 0) {
			logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSET_UGORECORDCOUNT_ZERO, layerName);
		}

		if (returnAllOfLayer) {
			// A start past the feature count is clamped to it, and this layer adds no recordset.
			if (queryParameters.startRecord > ugoRecordCount) {
				queryParameters.startRecord = ugoRecordCount;
			} else {
				boolean needMoreRecord = (queryParameters.expectCount == 0 || queryParameters.expectCount > (ugoRecordCount - queryParameters.startRecord)) ? false : true;
				List<Feature> featureTemp = new ArrayList<>();
				List<Feature> resultTemp = new ArrayList<>();
				if (queryParameters.startRecord >= 0) {
					for (int i = queryParameters.startRecord; i < features.size(); i++) {
						featureTemp.add(features.get(i));
					}
				} else {
					featureTemp = features;
				}
				// A negative expect count, or one larger than what remains, takes everything left:
				// with 12 features, start 4 and expect 20, features 4 to 11 are returned.
				if (featureTemp.size() < queryParameters.expectCount || queryParameters.expectCount < 0) {
					queryParameters.expectCount = featureTemp.size();
				}
				for (int i = 0; i < queryParameters.expectCount; i++) {
					resultTemp.add(featureTemp.get(i));
				}
				totalRecord += featureTemp.size();
				recordset.features = resultTemp.toArray(new Feature[resultTemp.size()]);
				recordset.datasetName = layerName;
				recordsetArray.add(recordset);
				if (needMoreRecord) {
					returnAllOfLayer = false;
				} else {
					if (ugoRecordCount > 0 && queryParameters.expectCount != 0) {
						queryParameters.expectCount = queryParameters.expectCount - (ugoRecordCount - queryParameters.startRecord);
					}
					queryParameters.startRecord = 0;
				}
			}

		}
		queryResult.totalCount = totalRecord;
		int arraySize = recordsetArray.size();
		queryResult.recordsets = new Recordset[arraySize];
		for (int i = 0; i < arraySize; i++) {
			Object res = recordsetArray.get(i);
			if (res != null) {
				queryResult.recordsets[i] = (Recordset) res;
			}
			if (queryResult.recordsets[i] != null && queryResult.recordsets[i].features != null) {
				queryResult.currentCount += queryResult.recordsets[i].features.length;
			}

		}
		return queryResult;
	}

	/**
	 * Combines a bounding-box filter, a spatial filter, the ECQL attribute filters and an id
	 * filter with AND, then adds ascending sorts and joins and selects fields by query option.
	 */
	private Query buildQuery(SimpleFeatureSource featureSource, String typeName, com.torrerio.services.components.commontypes.QueryParameter queryParameter, Rectangle2D bounds, Geometry geometry, SpatialQueryMode queryMode, QueryOption ops) throws MismatchedDimensionException, FactoryException {

		List<Filter> filters = new ArrayList<Filter>();
		if (bounds != null) {
			// The envelope is given no coordinate reference system and takes its edges in left,
			// right, bottom, top order.
			ReferencedEnvelope referencedEnvelope = new ReferencedEnvelope(
					bounds.getLeft(), bounds.getRight(),
					bounds.getBottom(), bounds.getTop(), null);
			filters.add(filterFactory.bbox(
					filterFactory.property(getGeometryName(featureSource)), referencedEnvelope));
		}
		if (geometry != null && queryMode != null) {
			filters.add(buildSpatialFilter(getGeometryName(featureSource), geometry, queryMode));
		}
		filters.addAll(parseFilters(queryParameter.attributeFilter, featureSource));
		List<SortBy> sortBys = parseSortBy(queryParameter.orderBy);
		List<Join> joins = buildJoins(queryParameter.joinItems);
		Filter idFilter = buildIdFilter(typeName, queryParameter.ids);
		if(idFilter != null){
			filters.add(idFilter);
		}
		Filter filter = filterFactory.and(filters);
		String[] propertyNames = selectFields(queryParameter.fields, featureSource, ops);
		Query query = new Query(typeName, filter, propertyNames);
		query.setSortBy(sortBys.toArray(new SortBy[sortBys.size()]));
		query.getJoins().addAll(joins);
		return query;
	}

	/**
	 * Filters without spatial parts are returned untouched. Spatial ones get the source CRS as
	 * their default and are reprojected to the schema.
	 */
	private Filter reprojectFilter(CoordinateReferenceSystem sourceCRS, FeatureType schema, Filter filter) {
		if (filter == null) {
			return null;
		}
		SpatialFilterVisitor spatialFilterVisitor = new SpatialFilterVisitor();
		filter.accept(spatialFilterVisitor, null);
		if (!spatialFilterVisitor.hasSpatialFilter()) {
			return filter;
		}
		Filter defaultFilter = (Filter) filter.accept(new DefaultCRSFilterVisitor(filterFactory, sourceCRS), null);
		return (Filter) defaultFilter.accept(new ReprojectingFilterVisitor(filterFactory, schema), null);
	}

	/**
	 * Null or empty ids add no filter; otherwise each id becomes a typeName.id feature id.
	 */
	private Filter buildIdFilter(String typeName, int[] ids) {
		if (ArrayUtils.isEmpty(ids)) {
			return null;
		}
		return createFeatureIdFilter(typeName, toIdStrings(typeName, ids));
	}

	/**
	 * GEOMETRY returns only the geometry column. ATTRIBUTE removes it from the requested or full
	 * list, and any other option makes sure it is present. A null option returns every attribute.
	 */
	private String[] selectFields(String[] fieldNames, SimpleFeatureSource featureSource, QueryOption ops){
		if(ops == null){
			return getAttributeNames(featureSource);
		}
		if(ops.equals(QueryOption.GEOMETRY)){
			return new String[]{getGeometryName(featureSource)};
		}else if(ops.equals(QueryOption.ATTRIBUTE)){
			if(fieldNames == null){
				return ArrayUtils.removeElements(getAttributeNames(featureSource), new String[]{getGeometryName(featureSource)});
			}else{
				if(ArrayUtils.contains(fieldNames, getGeometryName(featureSource))){
					return ArrayUtils.removeElements(fieldNames, new String[]{getGeometryName(featureSource)});
				}else{
					return fieldNames;
				}
			}

		}else{
			if(fieldNames == null){
				return getAttributeNames(featureSource);
			}else{
				if(!ArrayUtils.contains(fieldNames, getGeometryName(featureSource))){
					return ArrayUtils.add(fieldNames, getGeometryName(featureSource));
				}else{
					return fieldNames;
				}
			}
		}
	}

	private Filter createFeatureIdFilter(String typeName, String[] ids) {
		if (ArrayUtils.isEmpty(ids)) {
			return null;
		}
		FeatureIdImpl[] featureIdImpls = new FeatureIdImpl[ids.length];
		for (int i = 0; i < ids.length; i++) {
			featureIdImpls[i] = new FeatureIdImpl(ids[i]);
		}
		return filterFactory.id(featureIdImpls);
	}

	/**
	 * Id 7 on type roads becomes roads.7; a blank type name gives just 7.
	 */
	private String[] toIdStrings(String typeName, int[] ids) {
		String[] idArray = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			if (StringUtils.isNotBlank(typeName)) {
				idArray[i] = typeName + "." + ids[i];
			} else {
				idArray[i] = String.valueOf(ids[i]);
			}
		}
		return idArray;
	}

	private String getGeometryName(SimpleFeatureSource featureSource) {
		return featureSource.getSchema().getGeometryDescriptor().getLocalName();
	}

	/**
	 * Each join uses the first filter parsed from its join text; INNERJOIN maps to INNER and every
	 * other type to OUTER.
	 */
	private List<Join> buildJoins(JoinItem[] joinItems) {
		List<Join> joinList = new ArrayList<>();
		if (ArrayUtils.isEmpty(joinItems)) {
			return joinList;
		}
		for (JoinItem item : joinItems) {
			Join join = new Join(item.foreignTableName, parseFilter(item.joinFilter).get(0));
			join.setType(item.joinType.equals(JoinType.INNERJOIN) ? Join.Type.INNER : Join.Type.OUTER);
			joinList.add(join);
		}
		return joinList;
	}

	/**
	 * Each comma-separated name becomes an ascending sort.
	 */
	private List<SortBy> parseSortBy(String orderBy) {
		List<SortBy> sortByList = new ArrayList<>();
		if (StringUtils.isBlank(orderBy)) {
			return sortByList;
		}
		String[] fieldNames = orderBy.split(",");
		for (String fieldName : fieldNames) {
			sortByList.add(filterFactory.sort(fieldName, SortOrder.ASCENDING));
		}
		return sortByList;
	}

	private List<Filter> parseFilter(String filter) {
		return parseFilters(filter, null);
	}

	private List<Filter> parseFilters(String filter, SimpleFeatureSource featureSource) {
		// A blank filter yields an empty list, which adds nothing to the AND.
		if (StringUtils.isBlank(filter)) {
			return new ArrayList<Filter>();
		}
		List<Filter> filterList = new ArrayList<Filter>();
		List<Filter> resultFilterList = new ArrayList<Filter>();
		try {
			ECQLCompiler compiler = new ECQLCompiler(filter, filterFactory);
			// compileFilterList accepts several ECQL filters separated by ';'. Callers of
			// parseFilters AND them all, while buildJoins uses only the first. A CQLException is
			// rethrown as an IllegalArgumentException.
			compiler.compileFilterList();
			filterList = compiler.getFilterList();
			for (Filter f : filterList) {
				// without a feature source there is no schema to reproject against
				if (featureSource != null) {
					f = reprojectFilter(featureSource.getSchema().getCoordinateReferenceSystem(), featureSource.getSchema(), f);
				}
				resultFilterList.add(f);
			}

		} catch (CQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return resultFilterList;
	}

	/**
	 * Local names of every attribute, geometry included, in schema order; a null source gives an
	 * empty array.
	 */
	private String[] getAttributeNames(SimpleFeatureSource featureSource) {
		if (featureSource == null) {
			return new String[0];
		}
		String[] names = new String[featureSource.getSchema().getAttributeCount()];
		List<AttributeDescriptor> descriptors = featureSource.getSchema().getAttributeDescriptors();
		for (int i = 0; i < featureSource.getSchema().getAttributeCount(); i++) {
			names[i] = descriptors.get(i).getLocalName();
		}
		return names;
	}

	/**
	 * Maps each relation to a GeoTools predicate with the stored geometry first. CONTAIN becomes
	 * within and WITHIN becomes contains, so each relation is read from the query geometry's side.
	 * IDENTITY requires contains and within together. Unknown modes give null.
	 */
	private Filter buildSpatialFilter(String geometryFieldName, Geometry spatialQueryObject,
									  SpatialQueryMode spatialQueryMode) {
		switch (spatialQueryMode) {
			case CONTAIN:
				return filterFactory.within(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case DISJOINT:
				return filterFactory.disjoint(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case INTERSECT:
				return filterFactory.intersects(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case CROSS:
				return filterFactory.crosses(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case IDENTITY:
				return filterFactory.and(filterFactory.contains(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject))), filterFactory.within(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject))));
			case OVERLAP:
				return filterFactory.overlaps(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case TOUCH:
				return filterFactory.touches(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			case WITHIN:
				return filterFactory.contains(filterFactory.property(geometryFieldName),
						filterFactory.literal(GeoPackageGeometryConversion.getJtsGeometry(spatialQueryObject)));
			default:
				return null;
		}
	}

	/**
	 * The start index is applied before the features are read, with negatives becoming 0;
	 * totalCount is the number of features returned, not the number that matched.
	 */
	private GetFeatureResult queryFeatures(SimpleFeatureSource featureSource, Query query, PrjCoordSys prjCoordSys, int startIndex) throws IOException {
		FeatureCollection featureCollection = (FeatureCollection) featureSource.getFeatures(query);
		List<Feature> featureList = new ArrayList<Feature>();
		GetFeatureResult getFeatureResult = new GetFeatureResult();
		query.setStartIndex(startIndex <= 0 ? 0 : startIndex);
		featureList = UGCGeoToolsCommontypesConversion.getFeatures((FeatureCollection) featureSource.getFeatures(query), prjCoordSys);
		getFeatureResult.features = featureList;
		getFeatureResult.totalCount = featureList.size();
		return getFeatureResult;
	}

	/**
	 * 递归找到名称对应的图层
	 */
	private Layer findLayerByName(Layer layer, Layer layers, String name) {
		// Depth-first search through nested groups; a direct child with the name wins and stops
		// that level. layer is the best match so far and comes back unchanged when nothing
		// matches.
		Layer l = layer;
		LayerGroup group = (LayerGroup) layers;
		for (int j = 0; j < group.getCount(); j++) {
			Layer subLayer = group.get(j);
			if (subLayer.getName().equals(name)) {
				l = subLayer;
				break;
			} else if (subLayer instanceof LayerGroup) {
				l = findLayerByName(l, subLayer, name);
			}
		}
		return l;
	}

	/**
	 * 从指定图层(仅限制于指定图层)根据指定的范围查询要素
	 *
	 * @return 返回跟查询相关参数相对应的结果数据
	 */
	private com.torrerio.data.Recordset queryByBoundsFromSingleLayer(Layer smLayer,
												   com.torrerio.data.Rectangle2D bounds, com.torrerio.data.PrjCoordSys prjCoordSys, boolean needTransfer, String attributeFilter, int[] ids, QueryParameterSet queryParameter) {
		// Ids are merged into the attribute filter through QueryHelper.getIDsValues, and the
		// bounds are converted into the dataset's system when needTransfer is set.
		com.torrerio.data.Recordset recordset = null;
		int[] copyIDs = null;
		if (ids != null && ids.length > 0) {
			copyIDs = new int[ids.length];
			System.arraycopy(ids, 0, copyIDs, 0, ids.length);
		}
		if (smLayer != null) {
			GeometryType geometryType = queryParameter.networkType;
			Dataset dataset = smLayer.getDataset();
			if (dataset instanceof DatasetVector) {
				String filter = attributeFilter;
				if (copyIDs != null && copyIDs.length > 0) {
					filter = QueryHelper.getIDsValues(copyIDs, attributeFilter);
				}
				DatasetVector datasetVector = (DatasetVector) dataset;
				// 判断图层是否可以查询
				DatasetType type = datasetVector.getType();
				CursorType cursorType = getCursorType(queryParameter.startRecord);
				if (bounds != null && needTransfer) {
					bounds = CoordinateConversionToolUseUGO.convert(bounds,
							prjCoordSys, dataset.getPrjCoordSys());
				}
				// 2D and 3D types, CAD included, are queried directly. Networks query their child
				// dataset for POINT requests and their arcs otherwise. Other vector types return
				// null.
				if (isTwoDimensionalType(type) || isThreeDimensionalType(type)) {
					recordset = datasetVector.query(bounds, filter, cursorType);
				} else if (DatasetType.NETWORK.equals(type)) {
					if (GeometryType.POINT.equals(geometryType)) { // 基于编号查询
						recordset = datasetVector
								.getChildDataset()
								.query(bounds, filter, cursorType);
					} else { // 默认使用弧段查询
						recordset = datasetVector.query(bounds, filter,
								cursorType);
					}
				}
			} else if (dataset == null) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYBOUNDSFROMSINGLELAYER_LAYERDATASET_NULL, smLayer.getName());
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYBOUNDSFROMSINGLELAYER_LAYERDATASET_NOTVECTOR, smLayer.getName());
			}
		} else {
			logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYBOUNDSFROMSINGLELAYER_SMLAYER_NULL);
		}
		return recordset;

	}

	/**
	 * 从单个图层根据指定参数查询要素
	 */
	private com.torrerio.data.Recordset querySingleLayer(Layer ugoLayer, String attributeFilter,
									   String ordeyBy, String groupBy, int[] ids, QueryParameterSet queryParameter) {
		// Builds a full QueryParameter: cursor chosen by start record, ids merged into the filter,
		// single order-by and group-by expressions, and geometry only when the option asks for it.
		// Joins, links and return fields come from the matching request parameter, and without one
		// the method returns null.
		int[] copyIDs = null;
		if (ids != null && ids.length > 0) {
			copyIDs = new int[ids.length];
			System.arraycopy(ids, 0, copyIDs, 0, ids.length);
		}

		com.torrerio.data.Recordset result = null;
		QueryParameter queryParam = null;
		if (ugoLayer == null) {
			logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYFROMSINGLELAYER_UGOLAYER_NULL);
		} else {
			Dataset dataset = ugoLayer.getDataset();
			if (dataset instanceof DatasetVector) {
				DatasetVector datasetVector = (DatasetVector) dataset;
				GeometryType geometryType = queryParameter.networkType;
				if (DatasetType.NETWORK.equals(datasetVector.getType()) && GeometryType.POINT.equals(geometryType)) {// 基于编号查询
					datasetVector = datasetVector.getChildDataset();
				}
				queryParam = new QueryParameter();
				queryParam.setCursorType(getCursorType(queryParameter.startRecord));
				String filter = attributeFilter;
				if (copyIDs != null && copyIDs.length > 0) {
					filter = QueryHelper.getIDsValues(copyIDs, attributeFilter);
				}

				queryParam.setAttributeFilter(filter);
				// 设置排序字段
				if (ordeyBy != null && ordeyBy.length() > 0) {
					String[] orderBy = new String[1];
					orderBy[0] = ordeyBy;
					queryParam.setOrderBy(orderBy);
				}
				// 设置分组字段
				if (groupBy != null && groupBy.length() > 0) {
					String[] group = new String[1];
					group[0] = groupBy;
					queryParam.setGroupBy(group);
				}
				queryParam.setHasGeometry(needsGeometry(queryParameter));
				com.torrerio.services.components.commontypes.QueryParameter parameter = findQueryParameter(ugoLayer.getName(), queryParameter.queryParams);
				if(parameter == null){
					logger.debug("QueryParameter is not found,QueryParameter name may be wrong.");
					queryParam.dispose();
					return result;
				}
				QueryHelper.setJoinItemsToQueryParameter(parameter, queryParam);
				QueryHelper.setLinkItem(parameter, queryParam);
				QueryHelper.setReturnFieldNames(parameter.joinItems, parameter.fields, datasetVector, queryParam);
				result = datasetVector.query(queryParam);
				queryParam.dispose();
			} else if (dataset == null) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYFROMSINGLELAYER_DATASETS_NULL, ugoLayer.getName());
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYFROMSINGLELAYER_LAYERDATASET_NOTVECTOR, ugoLayer.getName());
			}
		}
		return result;
	}

  private com.torrerio.data.Recordset queryByGeometryFromSingleLayer(
      com.torrerio.data.Geometry geoConstraint, com.torrerio.data.PrjCoordSys geoPrjCoordSys,
      boolean convert, Layer smLayer,
      SpatialQueryMode spatialQueryMode, String filter, String orderBy, String groupBy, int[] ids,
      QueryParameterSet queryParameterSet) {
    // Returns null for a missing layer, dataset, geometry or matching parameter, for a non-vector
    // dataset, and for the NONE relation. Otherwise it converts the geometry when asked and runs a
    // spatial query.
    int[] internalIDs = null;
    if (null != ids && ids.length > 0) {
      internalIDs = new int[ids.length];
      System.arraycopy(ids, 0, internalIDs, 0, ids.length);
    }
    com.torrerio.data.Recordset queryByGeomteryRecorset = null;
    if (smLayer == null) {
      logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYGEOMETRYFROMSINGLELAYER_SMLAYER_NULL);
      return null;
    }
    GeometryType geoType = queryParameterSet.networkType;
    Dataset currentDt = smLayer.getDataset();
    String newattrFilter = filter;
    if (null != internalIDs && internalIDs.length > 0) {
      newattrFilter = QueryHelper.getIDsValues(internalIDs, filter);
    }
    if (currentDt == null) {
      logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYGEOMETRYFROMSINGLELAYER_LAYERDATASET_NULL,
          smLayer.getName());
      return null;
    } else if (!isVectorDataset(currentDt)) {
      logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYGEOMETRYFROMSINGLELAYER_LAYERDATASET_NOTVECTOR,
          smLayer.getName());
      return null;
    }
    if (geoConstraint == null) {
      return null;
    }
    com.torrerio.data.Geometry sourceGeo = geoConstraint;
    if (convert) {
      sourceGeo = CoordinateConversionToolUseUGO.convert(sourceGeo, geoPrjCoordSys,
          currentDt.getPrjCoordSys());
    }

    DatasetVector querySourceDT = (DatasetVector) currentDt;

    QueryParameter querypara = new QueryParameter();
    CursorType queryCursorType = getCursorType(queryParameterSet.startRecord);
    querypara.setCursorType(queryCursorType);
    com.torrerio.services.components.commontypes.QueryParameter baseparMatchNameWithLayer =
        findQueryParameter(smLayer.getName(), queryParameterSet.queryParams);
    if (baseparMatchNameWithLayer == null) {
      logger.debug("QueryParameter is not found,QueryParameter name may be wrong.");
      querypara.dispose();
      return null;
    }

    QueryHelper.setJoinItemsToQueryParameter(baseparMatchNameWithLayer, querypara);

    QueryHelper.setLinkItem(baseparMatchNameWithLayer, querypara);
    QueryHelper.setReturnFieldNames(baseparMatchNameWithLayer.joinItems,
        baseparMatchNameWithLayer.fields, querySourceDT, querypara);

    // A missing relation defaults to INTERSECT; the others map across by constant name.
    com.torrerio.data.SpatialQueryMode dataSpatialQueryMode =
        com.torrerio.data.SpatialQueryMode.INTERSECT;
    if (null != spatialQueryMode) {
      dataSpatialQueryMode = (com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode
          .parse(com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.name());
    }
    if (com.torrerio.data.SpatialQueryMode.NONE.equals(dataSpatialQueryMode)) {
      querypara.dispose();
      return null;
    }

    querypara.setSpatialQueryMode(dataSpatialQueryMode);
    querypara.setSpatialQueryObject(sourceGeo);
    querypara.setAttributeFilter(newattrFilter);
    querypara.setOrderBy(new String[] {orderBy});
    querypara.setGroupBy(new String[] {groupBy});
    // 查询数据集为网络数据集需要筛选的是其子数据集类型
    if (DatasetType.NETWORK.equals(querySourceDT.getType()) && GeometryType.POINT.equals(geoType)) {
      // Network POINT queries go to the child dataset without geometry inclusion set; other
      // datasets set it from the query option.
      queryByGeomteryRecorset = querySourceDT.getChildDataset().query(querypara);
    } else {
      querypara.setHasGeometry(needsGeometry(queryParameterSet));
      queryByGeomteryRecorset = querySourceDT.query(querypara);
    }
    querypara.dispose();
    return queryByGeomteryRecorset;
  }

  /**
   * Geometry is fetched for every option except ATTRIBUTE, and a null option counts as
   * attribute-only.
   */
  private boolean needsGeometry(QueryParameterSet queryParameterSet) {
    if (queryParameterSet.queryOption == null) {
      return false;
    } else if (queryParameterSet.queryOption.equals(QueryOption.ATTRIBUTE)) {
      return false;
    } else {
      return true;
    }
  }

  private com.torrerio.data.Recordset queryByDistanceFromSingleLayer(
      com.torrerio.data.Geometry geoConstraint, com.torrerio.data.PrjCoordSys geoPrjCoordSys,
      boolean convert, Layer smLayer, double dist, String filter,
      int[] ids, QueryParameterSet queryParameterSet) {
    // Only 2D vector types and networks are searched, with network POINT requests going to the
    // child dataset. Other types, 3D and CAD included, return null.
    int[] internalIDs = null;
    if (null != ids && ids.length > 0) {
      internalIDs = new int[ids.length];
      System.arraycopy(ids, 0, internalIDs, 0, ids.length);
    }

    com.torrerio.data.Recordset queryByDisRecordset = null;
    if (smLayer != null) {
      GeometryType geoType = queryParameterSet.networkType;
      Dataset currentDt = smLayer.getDataset();
      if (currentDt instanceof DatasetVector) {
        if (geoConstraint != null) {
          String attrFilter = filter;
          if (null != internalIDs && internalIDs.length > 0) {
            attrFilter = QueryHelper.getIDsValues(internalIDs, filter);
          }
          DatasetVector sourceDT = (DatasetVector) currentDt;
          CursorType queryCursorType = getCursorType(queryParameterSet.startRecord);
          DatasetType currentDatasetType = sourceDT.getType();
          if (isTwoDimensionalType(currentDatasetType)) {
            queryByDisRecordset = queryDatasetByDistance(sourceDT, geoConstraint, geoPrjCoordSys, convert,
                dist, attrFilter, queryCursorType);
          } else if (DatasetType.NETWORK.equals(currentDatasetType)) {
            if (GeometryType.POINT.equals(geoType)) {
              queryByDisRecordset =
                  queryDatasetByDistance(sourceDT.getChildDataset(), geoConstraint, geoPrjCoordSys,
                      convert, dist, attrFilter, queryCursorType);
            } else {
              queryByDisRecordset =
                  queryDatasetByDistance(sourceDT, geoConstraint, geoPrjCoordSys, convert, dist,
                      attrFilter, queryCursorType);
            }
          }
        } else {
          logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_GEOMETRYCONSTRUCTER_ILLEGAL);
        }
      } else {
        if (currentDt == null) {
          logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_LAYERDATASET_NULL,
              smLayer.getName());
        } else {
          logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_LAYERDATASET_NOTVECTOR,
              smLayer.getName());
        }
      }
    } else {
      logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_QUERYBYDISTANCEFROMSINGLELAYER_SMLAYER_NULL);
    }
    return queryByDisRecordset;
  }

  private boolean isTwoDimensionalType(DatasetType datasetType) {
    List<DatasetType> twoDimensionalTypes = new ArrayList<DatasetType>();
    twoDimensionalTypes.add(DatasetType.POINT);
    twoDimensionalTypes.add(DatasetType.LINE);
    twoDimensionalTypes.add(DatasetType.REGION);
    twoDimensionalTypes.add(DatasetType.TEXT);
    twoDimensionalTypes.add(DatasetType.POINTEPS);
    twoDimensionalTypes.add(DatasetType.LINEEPS);
    twoDimensionalTypes.add(DatasetType.REGIONEPS);
    twoDimensionalTypes.add(DatasetType.TEXTEPS);
    return twoDimensionalTypes.contains(datasetType);
  }

  private boolean isThreeDimensionalType(DatasetType datasetType) {
    List<DatasetType> threeDimensionalTypes = new ArrayList<DatasetType>();
    threeDimensionalTypes.add(DatasetType.POINT3D);
    threeDimensionalTypes.add(DatasetType.LINE3D);
    threeDimensionalTypes.add(DatasetType.REGION3D);
    threeDimensionalTypes.add(DatasetType.CAD);
    return threeDimensionalTypes.contains(datasetType);
  }

  /**
   * With conversion, a round-ended buffer at the given distance (20 segments per semicircle) is
   * built in the source system, converted to the dataset's system and intersected, so the distance
   * is in source units. Without conversion the dataset's own distance query runs.
   */
  private com.torrerio.data.Recordset queryDatasetByDistance(DatasetVector datasetVector,
      com.torrerio.data.Geometry geoConstraint, com.torrerio.data.PrjCoordSys geoPrjCoordSys,
      boolean convert, double distance, String attributeFilter, CursorType queryCursorType) {
    com.torrerio.data.Recordset recordset = null;
    // 需要投影转换时，先做缓冲区，再做相交查询
    if (convert) {
      BufferAnalystParameter bufParameter = new BufferAnalystParameter();
      bufParameter.setLeftDistance(distance);
      bufParameter.setRightDistance(distance);
      bufParameter.setEndType(BufferEndType.ROUND);
      bufParameter.setSemicircleLineSegment(20);
      com.torrerio.data.Geometry bufGeometry =
          BufferAnalystGeometry.createBuffer(geoConstraint, bufParameter);
      bufGeometry =
          CoordinateConversionToolUseUGO.convert(bufGeometry, geoPrjCoordSys,
              datasetVector.getPrjCoordSys());
      QueryParameter queryPara = new QueryParameter();
      queryPara.setAttributeFilter(attributeFilter);
      queryPara.setSpatialQueryObject(bufGeometry);
      queryPara.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
      queryPara.setCursorType(queryCursorType);
      queryPara.setHasGeometry(true);
      recordset = datasetVector.query(queryPara);
    } else {
      recordset =
          datasetVector.query(geoConstraint, distance, attributeFilter, queryCursorType);
    }
    return recordset;
  }

  private Recordset getRecordsetValues(com.torrerio.data.Recordset ugcRecordset,
      String datasetName, QueryParameterSet queryParameterSet, boolean doConvert,
      com.torrerio.data.PrjCoordSys prjCoordSys) {
    // Copies one native recordset into a service Recordset: field metadata first, chosen by the
    // request's field list or by the dataset schema, then the features for the page.
    Recordset outputRecordset = new Recordset();
    if (ugcRecordset != null) {
      int ugcRecordsetCount = ugcRecordset.getRecordCount();
      // Negative start and expect counts are treated as 0, and an expect count of 0 means all
      // remaining records.
      int startRecord = queryParameterSet.startRecord;
      if (startRecord < 0) {
        startRecord = 0;
      }
      int expectCount = queryParameterSet.expectCount;
      if (expectCount < 0) {
        expectCount = 0;
      }

      String[] specialQueryFields = new String[0];

      // The field list comes from the first parameter named like the dataset that has one.
      if (null != datasetName && null != queryParameterSet.queryParams) {
        for (int i = 0; i < queryParameterSet.queryParams.length; i++) {
          if (queryParameterSet.queryParams[i] == null) {
            continue;
          }
          if (datasetName.equals(queryParameterSet.queryParams[i].name)) {
            if (null != queryParameterSet.queryParams[i]
                && null != queryParameterSet.queryParams[i].fields) {
              specialQueryFields = queryParameterSet.queryParams[i].fields;
              break;
            }
          }
        }
      }
      outputRecordset.datasetName = datasetName;
      FieldInfos fieldInfos = ugcRecordset.getFieldInfos();
      int fieldsOfUGCRSCount = fieldInfos.getCount();
      String[] actualFields = null;
      JoinItem[] joinItems = null;
      LinkItem[] linkItems = null;
      com.torrerio.services.components.commontypes.QueryParameter currentQueryPara =
          findQueryParameter(datasetName, queryParameterSet.queryParams);

      if (null != queryParameterSet.queryParams && null != currentQueryPara) {
        joinItems = currentQueryPara.joinItems;
        linkItems = currentQueryPara.linkItems;
      }
      // A missing option is set to ATTRIBUTE on the caller's parameter set.
      if (null == queryParameterSet.queryOption) {
        queryParameterSet.queryOption = QueryOption.ATTRIBUTE;
      }
      String[] specialFields = getExcludedFields(datasetName);
      // GEOMETRY-only queries skip field metadata entirely, leaving actualFields null.
      if (!QueryOption.GEOMETRY.equals(queryParameterSet.queryOption)) {
        if (specialQueryFields.length > 0) {
          String field;
          List<String> arrFieldNames = new ArrayList<String>(specialQueryFields.length);
          List<com.torrerio.services.components.commontypes.FieldType> arrFieldType =
              new ArrayList<com.torrerio.services.components.commontypes.FieldType>(
                  specialQueryFields.length);
          List<String> fieldCaptions = new ArrayList<String>(specialQueryFields.length);
          List<String> newActualFields = new ArrayList<String>(specialQueryFields.length);

          for (String specialQueryField : specialQueryFields) {
            if (specialQueryField != null) {
              String realName = null;
              String orignName = specialQueryField;
              String fieldName = specialQueryField;
              boolean isFunctionAsField = QueryHelper.isFunctionAsField(fieldName);

              // An "expr AS alias" entry is kept under its alias, taken from four characters past
              // the position getIndexOfAS reports; entries where it reports -1 are dropped.
              if (isFunctionAsField) {
                int indexOfAS = QueryHelper.getIndexOfAS(fieldName);
                if (indexOfAS == -1) {
                  continue;
                } else {
                  field = fieldName.substring(indexOfAS + 4).trim();
                }
              } else {
                // 有连接信息，需要取出真正的字段名
                if (joinItems != null) {
                  field = QueryHelper.getReturnFieldName(specialQueryField, true);
                } else {
                  field = getBareFieldName(specialQueryField);
                  int index = specialQueryField.indexOf('.');
                  if (index > -1) {
                    orignName = specialQueryField.substring(index + 1).toUpperCase().trim();
                  }
                }
              }
              // A requested field appears only if it exists in the recordset and is not excluded.
              // Its caption is the field caption when the returned name equals the field,
              // otherwise the returned name.
              FieldInfo fieldInfo = fieldInfos.get(field);
              if (fieldInfo != null) {
                if (!matchesQueryField(orignName, specialFields, datasetName)) {
                  if (isFunctionAsField) {
                    newActualFields.add(field);
                  } else {
                    newActualFields.add(orignName);
                  }
                  if (isFunctionAsField) {
                    realName = field;
                  } else {
                    realName = QueryHelper.getReturnFieldName(specialQueryField, false);
                  }
                  arrFieldNames.add(realName);
                  FieldType ft = fieldInfo.getType();
                  if (ft != null) {
                    arrFieldType.add(com.torrerio.services.components.commontypes.FieldType
                        .valueOf(com.torrerio.services.components.commontypes.FieldType.class,
                            ft.name()));
                  } else {
                    arrFieldType.add(null);
                  }

                  fieldCaptions.add(field.equalsIgnoreCase(realName) ? fieldInfo.getCaption()
                      : realName);
                }
              }
            }
          }

          if (linkItems != null && linkItems.length > 0) {
            for (LinkItem linkItem : linkItems) {
              if (linkItem.linkFields != null) {
                for (int linkFieldIndex = 0; linkFieldIndex < linkItem.linkFields.length; linkFieldIndex++) {
                  String linkFields =
                      linkItem.linkFields[linkFieldIndex] != null ? linkItem.linkFields[linkFieldIndex]
                          .trim() : null;
                  if (linkFields != null && linkFields.length() > 0) {
                    String linkField = linkFields;
                    // Link fields may carry an as or AS alias; the alias, with any table prefix
                    // removed, is looked up and returned.
                    if (linkFields.contains("as ")) {
                      linkField =
                          linkFields.substring(linkFields.indexOf("as ") + 3).trim();
                    } else if (linkFields.contains("AS ")) {
                      linkField =
                          linkFields.substring(linkFields.indexOf("AS ") + 3).trim();
                    }
                    if (linkField.indexOf('.') != -1) {
                      linkField =
                          linkField.substring(linkFields.indexOf('.') + 1).trim();
                    }
                    FieldInfo fieldInfo = fieldInfos.get(linkField);
                    if (fieldInfo != null) {
                      // 过滤掉特殊字段
                      if (!matchesQueryField(linkField, specialFields, datasetName)) {
                        arrFieldNames.add(linkField);
                        FieldType ft = fieldInfo.getType();
                        if (ft != null) {
                          arrFieldType.add((com.torrerio.services.components.commontypes.FieldType.valueOf(
                              com.torrerio.services.components.commontypes.FieldType.class,
                              ft.name())));
                        } else {
                          arrFieldType.add(null);
                        }
                        if (linkField.equals(linkFields)) {
                          fieldCaptions.add(fieldInfo.getCaption());
                        } else {
                          fieldCaptions.add(linkField);
                        }
                        newActualFields.add(linkField);
                      }
                    }
                  }
                }
              }
            }
          }

          outputRecordset.fields = arrFieldNames.toArray(new String[arrFieldNames.size()]);
          outputRecordset.fieldTypes = arrFieldType
              .toArray(new com.torrerio.services.components.commontypes.FieldType[arrFieldType
                  .size()]);

          outputRecordset.fieldCaptions = fieldCaptions.toArray(new String[fieldCaptions.size()]);
          actualFields = newActualFields.toArray(new String[newActualFields.size()]);
        } else {
          // Without a field list, every schema field passing shouldReturnField is returned, with
          // ___ in names turned into dots. Captions become the names when joins or links are
          // present.
          int outfieldCount = 0;
          String[] arrFieldsFilledTmp = new String[fieldsOfUGCRSCount];
          String[] fieldCaptionsFilledTmp = new String[fieldsOfUGCRSCount];
          com.torrerio.services.components.commontypes.FieldType[] arrFieldTypeFilledTmp =
              new com.torrerio.services.components.commontypes.FieldType[fieldsOfUGCRSCount];
          for (int i = 0; i < fieldsOfUGCRSCount; i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (shouldReturnField(fieldInfo, joinItems, specialFields, datasetName)) {
              arrFieldsFilledTmp[outfieldCount] = fieldInfo.getName();
              fieldCaptionsFilledTmp[outfieldCount] = fieldInfo.getCaption();
              FieldType fieldType = fieldInfo.getType();
              if (fieldType != null) {
                arrFieldTypeFilledTmp[outfieldCount] = com.torrerio.services.components.commontypes.FieldType
                    .valueOf(com.torrerio.services.components.commontypes.FieldType.class,
                        fieldType.name());
              }
              outfieldCount++;
            }
          }
          outputRecordset.fields = new String[outfieldCount];
          outputRecordset.fieldCaptions = new String[outfieldCount];
          outputRecordset.fieldTypes = new com.torrerio.services.components.commontypes.FieldType[outfieldCount];
          for (int i = 0; i < outfieldCount; i++) {
            outputRecordset.fields[i] = arrFieldsFilledTmp[i].replace("___", ".");
            // 有连接时字段别名与字段名相同，无连接时使用字段本身的别名
            if ((joinItems != null && joinItems.length > 0)
                || (linkItems != null && linkItems.length > 0)) {
              outputRecordset.fieldCaptions[i] = outputRecordset.fields[i];
            } else {
              outputRecordset.fieldCaptions[i] = fieldCaptionsFilledTmp[i];
            }

            outputRecordset.fieldTypes[i] = arrFieldTypeFilledTmp[i];
          }
          actualFields = Arrays.copyOf(outputRecordset.fields, outfieldCount);
        }
      }
      // Fetches from startRecord: 30 records with start 25 give 5 for expect 10 and 3 for expect
      // 3. Coordinates are converted only when doConvert is set.
      if (ugcRecordsetCount > 0) {
        ugcRecordset.moveTo(startRecord);
        int recordCountToFetch = 0;
        if (expectCount == 0 || expectCount > ugcRecordsetCount - startRecord) {
          recordCountToFetch = ugcRecordsetCount - startRecord;
        } else {
          recordCountToFetch = expectCount;
        }
        List<Feature> featureList = QueryHelper.getFeaturesEx(ugcRecordset, 0,
            recordCountToFetch, actualFields, !QueryOption.GEOMETRY.equals(queryParameterSet.queryOption),
            !QueryOption.ATTRIBUTE.equals(queryParameterSet.queryOption),
            queryParameterSet.resampleExpectCount, setting.dataPrjCoordSysType,
            (doConvert ? prjCoordSys : null));
        outputRecordset.features = featureList.toArray(new Feature[featureList.size()]);
      }
    } else {
      logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRECORDSETVALUES_UGORECORDSET_NULL);
    }
    return outputRecordset;
  }

  /**
   * 判定字段是否属于特殊字段
   * 
   * @param currentFieldName 待匹配的字段名称
   * @param specialFields 已配置的特殊字段信息
   * @param datasetName 查询的数据集名称
   * @return 属于特殊字段时返回 true
   */
  private boolean matchesQueryField(String currentFieldName, String[] specialFields,
      String datasetName) {
    // Excluded-field check: a direct uppercase match first, then the expression part of an AS
    // alias, then the part after a dataset prefix. A prefix naming another dataset never counts:
    // with SMID excluded on Roads@db, Roads.SmID matches but Rivers.SmID does not.
    if (ArrayUtils.isEmpty(specialFields)) {
      return false;
    }
    if (ArrayUtils.contains(specialFields, currentFieldName.toUpperCase())) {
      return true;
    }
    String realName = null;
    // 不是简单的字段匹配，则与字段后缀匹配
    int indexOfAS = QueryHelper.getIndexOfAS(currentFieldName);
    if (indexOfAS != -1) {
      realName = currentFieldName.substring(0, indexOfAS).toUpperCase().trim();
      if (ArrayUtils.contains(specialFields, realName.toUpperCase())) {
        return true;
      }
    } else {
      realName = currentFieldName;
    }
    realName = realName.replace("___", ".");
    // 查询字段列表中存在其他数据集的查询字段
    if (realName.indexOf('.') != -1) {
      int index = realName.indexOf('.');
      String dsName = realName.substring(0, index).trim().toUpperCase();
      String[] dsNames = datasetName.toUpperCase().split("@");
      if (dsName != null && !dsName.equalsIgnoreCase(dsNames[0].trim())) {
        // 其他数据集中的同名字段不视为特殊字段
        if (ArrayUtils.contains(specialFields, realName.substring(index + 1).trim()
            .toUpperCase())) {
          return false;
        }
      }
      if (ArrayUtils.contains(specialFields, realName.substring(index + 1).trim().toUpperCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * 去掉别名和数据集前缀，返回字段名
   */
  private String getBareFieldName(String currentFieldName) {
    // "t.Name AS n" gives NAME. A name without a dot keeps its case, so "Name" stays Name.
    String realName = currentFieldName;
    int indexOfAS = QueryHelper.getIndexOfAS(realName);
    if (indexOfAS != -1) {
      realName = currentFieldName.substring(0, indexOfAS).trim();
    }

    int index = realName.indexOf('.');
    if (index > -1) {
      realName = realName.substring(index + 1).toUpperCase().trim();
    }
    return realName;
  }

  private com.torrerio.services.components.commontypes.QueryParameter findQueryParameter(
      String matchLayerName,
      com.torrerio.services.components.commontypes.QueryParameter[] queryParameters) {
    // First parameter whose name equals the layer name exactly; a blank name or a null array gives
    // null.
    com.torrerio.services.components.commontypes.QueryParameter baseparMatchNameWithLayer = null;

    if (matchLayerName != null && matchLayerName.length() > 0 && queryParameters != null) {
      for (com.torrerio.services.components.commontypes.QueryParameter baseQueryParameter : queryParameters) {
        if (matchLayerName.equals(baseQueryParameter.name)) {
          baseparMatchNameWithLayer = baseQueryParameter;
          break;
        }
      }
    }
    return baseparMatchNameWithLayer;
  }

  private boolean shouldReturnField(FieldInfo fieldInfo, JoinItem[] joins, String[] specialFields,
      String datasetName) {
    // BYTE and LONGBINARY fields and excluded fields are never returned. With joins, names
    // starting with SM are dropped as well, so SmID is hidden while Population is kept.
    if (fieldInfo == null) {
      return false;
    }
    FieldType fieldType = fieldInfo.getType();
    if (!FieldType.BYTE.equals(fieldType) && !FieldType.LONGBINARY.equals(fieldType)) {
      String currentFieldName = fieldInfo.getName().toUpperCase();
      if (matchesQueryField(currentFieldName, specialFields, datasetName)) {
        return false;
      }
      if (joins == null || joins.length <= 0) {
        return true;
      }
      return !currentFieldName.toUpperCase().startsWith("SM");
    } else {
      return false;
    }
  }

  private boolean isVectorDataset(Dataset dataset) {
    return dataset instanceof DatasetVector;
  }

  private void applyImageOutputOption(MapParameter mapParameter, ImageOutputOption imageoutputOption) {
    checkNotNull(mapParameter, "mapParameter");
    checkNotNull(imageoutputOption, "imageoutputOption");

    // Rejects an invalid viewer, or a map name other than this map's, both with the same viewer
    // message. Option colours then go into the caller's background style, which is created when
    // missing.
    if (mapParameter.viewer == null || !mapParameter.viewer.isValid()) {
      String message = resourceManager
          .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_MAPPARAM_VIEWER_INVALID
              .name());
      throw new IllegalArgumentException(message);
    }
    if (mapParameter.name == null || mapParameter.name.length() == 0
        || !mapParameter.name.equals(mapName)) {
      String message = resourceManager
          .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_MAPPARAM_VIEWER_INVALID
              .name());
      throw new IllegalArgumentException(message);
    }

    if (imageoutputOption.backColor != null || imageoutputOption.foreColor != null) {
      if (mapParameter.backgroundStyle == null) {
        mapParameter.backgroundStyle = new Style();
      }
      if (imageoutputOption.backColor != null) {
        mapParameter.backgroundStyle.fillBackColor = imageoutputOption.backColor;
      }
      if (imageoutputOption.foreColor != null) {
        mapParameter.backgroundStyle.fillForeColor = imageoutputOption.foreColor;
      }
    }
  }

  private void validateResourceParameter(ResourceParameter resourceParameter) {
    checkNotNull(resourceParameter, "resourceParameter");
    checkNotNull(resourceParameter.type, "resourceParameter.type");
    checkNotNull(resourceParameter.style, "resourceParameter.style");
    // Width and height must both be positive; either one at zero or below throws
    // IllegalArgumentException.
    if (resourceParameter.width <= 0 || resourceParameter.height <= 0) {
      String message = resourceManager
          .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_RESOURCEPARAMETER_INVALID);
      throw new IllegalArgumentException(message);
    }
  }

    /**
     * Starts from the map's custom bounds. For a request in a dynamically projected system other
     * than the default, the custom bounds converted by cacheProjectedParameter are used instead,
     * so that entry must exist.
     */
    private Rectangle2D getProjectedBounds(MapParameter mapParameter, com.torrerio.mapping.Map map) {
        Rectangle2D entireBounds = new Rectangle2D(map.getCustomBounds().getLeft(), map.getCustomBounds().getBottom(), map.getCustomBounds().getRight(), map.getCustomBounds().getTop());
        if (mapParameter.prjCoordSys != null) {
            MapParameter projMapParameter = parameterByCoordSys.get(mapParameter.prjCoordSys);
            if (projMapParameter.dynamicProjection && !projMapParameter.prjCoordSys.equals(this.mapParameter.prjCoordSys)) {
                entireBounds = projMapParameter.customEntireBounds;
            }
        }
        return entireBounds;
    }

    private void checkNotNull(Object argument, String name) {
        if (argument == null) {
            String logMsg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHECKPARAMETER_NULL, name);
            throw new IllegalArgumentException(logMsg);
        }
    }

    /**
     * Same canonical prefix test as isWithinDirectory; the sprite readers use it to keep names
     * such as ../style.json inside the sprites folder.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callers pass the start record, not a feature count; starts above 50000 get a dynamic cursor.
     */
    private CursorType getCursorType(int featureCount) {
        CursorType cursorType = CursorType.STATIC;
        if (featureCount > DYNAMIC_CURSOR_THRESHOLD) {
            cursorType = CursorType.DYNAMIC;
        }
        return cursorType;
    }

    /**
     * 返回该图层配置的排除字段（大写），未配置时返回 null
     */
    private String[] getExcludedFields(String layerName) {
        // Uppercases and splits the configured list on commas without trimming, so "a, b" gives A
        // and " B". When several entries name the layer, the last one wins.
        String[] excludedFieldsArray = null;

        if (this.excludedFields == null) {
            return null;
        }
        ExcludedFieldsInLayer[] layerExcludedFieldsArray = excludedFields.getLayerExcludedFieldsArray();
        if (ArrayUtils.isEmpty(layerExcludedFieldsArray) || StringUtils.isBlank(layerName)) {
            return null;
        }
        for (ExcludedFieldsInLayer excludedFieldsInLayer : layerExcludedFieldsArray) {
            String name = excludedFieldsInLayer.getLayerName();
            if (StringUtils.isNotBlank(name) && name.equals(layerName)) {
                String excludedFieldsStr = excludedFieldsInLayer.getExcludedFields().toUpperCase();
                if (!StringUtils.isBlank(excludedFieldsStr)) {
                    excludedFieldsArray = excludedFieldsStr.split(",");
                }
            }
        }

        return excludedFieldsArray;
    }

    /**
     * CAD datasets accept only SQL and bounds queries; other modes throw
     * UnsupportedOperationException with the given text in the message.
     */
    private void checkCadQuery(QueryMode queryMode, String datasetName, Dataset dataset) {
        if (dataset != null && DatasetType.CAD.equals(dataset.getType())) {
            if (queryMode.equals(QueryMode.DISTANCE) || queryMode.equals(QueryMode.GEOMETRY) || queryMode.equals(QueryMode.FINDNEAREST)) {
                String message = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_DATASET_CAD, datasetName);
                throw new UnsupportedOperationException(message);
            }
        }
    }

    public VectorStyle getVectorStyle(String[] layerNames, VectorStyleType vectorStyle, TileOutputType tileURLTemplate) {

        // A missing style type means cartoCSS.
        if (vectorStyle == null) {
            vectorStyle = VectorStyleType.cartoCSS;
        }
        switch (vectorStyle) {
            case MapBox_GL:
                // The MapBox_GL branch reads the generated style JSON and points every source's
                // tiles at this map's tileFeature.mvt address, with 512-pixel tiles and a bbox
                // placeholder. Each rewritten source is also put under the map's name.
                String mbStyle = getMBStyle(mapParameter);
                JSONObject styleJSON = JSON.parseObject(mbStyle);
                JSONObject sources = (JSONObject) styleJSON.get("sources");
                for (String key : new ArrayList<>(sources.keySet())) {
                    Object value = sources.get(key);
                    if (value == null) {
                        continue;
                    }
                    JSONObject source = (JSONObject) value;
                    JSONArray newTiles = new JSONArray();
                    JSONArray tiles = (JSONArray) source.get("tiles");
                    for (int i = 0; i < tiles.size(); i++) {
                        String tileJson = StringUtils.join(new Serializable[]{"{rootPath}/maps/", mapName, "/tileFeature.mvt?returnAttributes=true&width=", 512, "&height=", 512, "&viewBounds={bbox-epsg-3857}"});
                        tileJson = MVTTileProviderUtil.replaceTileJson(tileJson, tileURLTemplate);
                        newTiles.add(i, tileJson);
                    }
                    source.put("tiles", newTiles);
                    sources.put(mapName, source);
                }
                styleJSON.put("sources", sources);

                // toStyleString returns the style text as it was read; only toJsonObject reflects
                // the rewritten tiles.
                return new VectorStyle() {
                    @Override
                    public String toStyleString() {
                        return mbStyle;
                    }

                    @Override
                    public JSONObject toJsonObject() {
                        if (mbStyle == null) {
                            return null;
                        }
                        return styleJSON;
                    }

                    @Override
                    public VectorStyleType getVectorStyleType() {
                        return VectorStyleType.MapBox_GL;
                    }

                    @Override
                    public ResourceParameter[] getSymbols() {
                        return null;
                    }
                };
            default:
                // Other types convert the named layers of the default parameter to CartoCSS, using
                // the pooled map's status.
                MapStatusManager statusManager = this.acquireStatusManager();
                try {
                    VectorStyle vectorStyle1 = CartoCSSConverter.toCartoCSS(VectorTileUtil.getLayerByNames(mapName, layerNames, getDefaultMapParameter()), VectorTileUtil.calDPI(getDefaultMapParameter()), statusManager.ugoStatus);
                    if (vectorStyle1 == null) {
                        return null;
                    }
                    return vectorStyle1;
                } finally {
                    mapPool.release(statusManager);
                }

        }
    }

    /**
     * 正在进行的 MBStyle 生成任务，以地图参数的哈希值为键
     */
    private ConcurrentMap<Integer, FutureTask<Boolean>> mbStyleTasks = Maps.newConcurrentMap();

    /**
     * Lists sprite names. exist requires at least one json file in the sprites folder (isStyleFile
     * is true when there is none). get strips .json and .png, so sprite.json and sprite.png both
     * appear as sprite.
     */
    public String[] listMVTSprites(MapParameter mapParameter) {
        MBStyleHelper<String[]> mbStyleHelper = new MBStyleHelper<String[]>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }
                boolean isStyleFile = FileUtils.listFiles(new File(mvtOutputPath, spriteDirName), new String[]{"json"}, false).isEmpty();
                if (isStyleFile) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            String[] get() {
                File[] files = new File(mvtOutputPath, spriteDirName).listFiles();
                if (ArrayUtils.isEmpty(files)) {
                    return ArrayUtils.EMPTY_STRING_ARRAY;
                }
                String[] replaceFiles = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    replaceFiles[i] = file.getName().replace(dotJson, StringUtils.EMPTY).replace(dotPng, StringUtils.EMPTY);
                }
                return replaceFiles;
            }

            @Override
            String[] generateFailedValue() {
                return ArrayUtils.EMPTY_STRING_ARRAY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    /**
     * The name is resolved under the sprites folder and must stay inside it; otherwise exist is
     * false and get returns an empty string.
     */
    public String getMVTSpriteJson(MapParameter mapParameter, final String spriteJsonName) {
        MBStyleHelper<String> mbStyleHelper = new MBStyleHelper<String>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }

                File spriteFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteJsonName);
                return isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteFile) && spriteFile.exists();
            }

            @Override
            String get() {
                File spriteFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteJsonName);
                if (!isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteFile)) {
                    return StringUtils.EMPTY;
                }
                try {
                    return FileUtils.readFileToString(spriteFile, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                }
                return StringUtils.EMPTY;
            }

            @Override
            String generateFailedValue() {
                return StringUtils.EMPTY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    /**
     * Binary counterpart of getMVTSpriteJson; a read error prints its stack trace and returns an
     * empty array.
     */
    public byte[] getMVTSpriteResource(MapParameter mapParameter, final String spriteResourceName) {
        MBStyleHelper<byte[]> mbStyleHelper = new MBStyleHelper<byte[]>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }

                File spriteResourceFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteResourceName);
                return isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteResourceFile) && spriteResourceFile.exists();
            }

            @Override
            byte[] get() {
                File spriteResourceFile = new File(mvtOutputPath, spriteDirName + defaultFileSeparator + spriteResourceName);
                if (!isInsideFolder(new File(mvtOutputPath, spriteDirName), spriteResourceFile)) {
                    return ArrayUtils.EMPTY_BYTE_ARRAY;
                }
                try {
                    return FileUtils.readFileToByteArray(spriteResourceFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }

            @Override
            byte[] generateFailedValue() {
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    /**
     * Reads styles/style.json from the map's MVT output folder, generating the cache first when
     * the file is missing.
     */
    public String getMBStyle(MapParameter mapParameter) {
        MBStyleHelper<String> mbStyleHelper = new MBStyleHelper<String>(mapParameter) {
            @Override
            boolean exist() {
                if (!mvtOutputPath.exists()) {
                    return false;
                }

                File mbStyleFile = new File(mvtOutputPath, styleDirName + defaultFileSeparator + styleDotJson);
                return mbStyleFile.exists();
            }

            @Override
            String get() {
                File mbStyleFile = new File(mvtOutputPath, styleDirName + defaultFileSeparator + styleDotJson);
                try {
                    return FileUtils.readFileToString(mbStyleFile, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                }
                return StringUtils.EMPTY;
            }

            @Override
            String generateFailedValue() {
                return StringUtils.EMPTY;
            }
        };
        return mbStyleHelper.getMBStyleElement();
    }

    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
        MapStatusManager statusManager = null;
        com.torrerio.mapping.Map map;
        Layers layers;
        try {
            // Serves one vector tile from a pooled map set to the default parameter with visible
            // scales off. An empty map or an IOException gives an empty array.
            statusManager = this.acquireStatusManager();
            MapParameter mapParameter = new MapParameter(this.mapParameter);
            mapParameter.visibleScalesEnabled = false;
            MapParameter statusMapParam = statusManager.updateStatus(mapParameter);
            map = statusManager.getMap();
            layers = map.getLayers();
            if (0 == layers.getCount()) {
                return ArrayUtils.EMPTY_BYTE_ARRAY;
            }
            Layer layer = layers.get(0);
            // Maps made of a single GeoTools group get their tiles from CacheServer.
            if (isLayerGeotoolsGroup) {
                //计算 x, y, z，并通过 LayerGeotoolsGroup 缓存的方式获取瓦片
                CacheServer cacheServer;
                double x = 0.0;
                double y = 0.0;
                double z = 0.0;
                // For view-bounds requests x and y come from the global bounds: count = 2^z and x
                // = count/2 − floor((centreX − left)/(width/count)). With bounds centred on 0,
                // width 360 and z 1, a view starting at left -180 gives x 0 and one starting at 0
                // gives x 1. Zoom 0 keeps x and y at 0.
                if (TileOutputType.ViewBounds.equals(vectorTileParameter.tileOutputType)) {
                    cacheServer = new CacheServer((LayerGeotoolsGroup) layer, CacheServer.GLOBAL_BOUND_MODE_LEFTTOP);
                    Envelope bounds = cacheServer.getGlobalBounds();
                    Rectangle2D viewBounds = vectorTileParameter.viewBounds;
                    z = getZoomLevel(cacheServer, vectorTileParameter);
                    if (z != 0) {
                        int count = (int) Math.pow(2, z);
                        x = count / 2 - (int) Math.floor((bounds.centre().x - viewBounds.getLeft()) / (bounds.getWidth() / count));
                        y = count / 2 - (int) Math.floor((viewBounds.getTop() - bounds.centre().y) / (bounds.getHeight() / count));
                    }
                } else {
                    cacheServer = new CacheServer((LayerGeotoolsGroup) layer);
                    x = Double.parseDouble(vectorTileParameter.x);
                    y = Double.parseDouble(vectorTileParameter.y);
                    z = getZoomLevel(cacheServer, vectorTileParameter);
                }
                return cacheServer.getTile(new Coordinate(x, y, z));
            }
            com.torrerio.data.processing.MapCacheBuilder mapCacheBuilder = new com.torrerio.data.processing.MapCacheBuilder();
            mapCacheBuilder.setMap(map);
            String relativeCacheFolderPath = StringUtils.join(new Serializable[]{"MVT", "/", mapName, "/", statusMapParam.hashCode()});
            File mvtFile = new File(this.baseUrl, relativeCacheFolderPath);
            String outputPath = mvtFile.getAbsolutePath();
            HashMap<Double, String> levelScales = mapCacheBuilder.getGlobalLevelScales();
            int zoom;
            if (StringUtils.isBlank(vectorTileParameter.z)) {
                zoom = getLevelFromScales(levelScales, vectorTileParameter.scale);
            } else {
                zoom = Integer.valueOf(vectorTileParameter.z);
            }
            StringBuilder sb = new StringBuilder(outputPath);
            sb.append(File.separator).append("tiles").append(File.separator).append(zoom).append(File.separator).append(vectorTileParameter.x).append(File.separator)
                    .append(Integer.valueOf(vectorTileParameter.y)).append(".").append("mvt");
            File targetFile = new File(sb.toString());
            // An existing tile is reused only when the request enables caching; otherwise it is
            // built again.
            if (vectorTileParameter.cacheEnabled && targetFile.exists()) {
                return FileUtils.readFileToByteArray(targetFile);
            }
            mapCacheBuilder.setOutputFolder(outputPath);
            mapCacheBuilder.setTileFormat(TileFormat.PBF);
            mapCacheBuilder.setOutputScaleCaptions(levelScales);

            mapCacheBuilder.setMVTWithAllField(true);
            mapCacheBuilder.setStorageType(com.torrerio.data.processing.StorageType.Original);
            mapCacheBuilder.setBounds(map.getBounds());
            mapCacheBuilder.setMVTStyleWithoutFont(true);
            mapCacheBuilder.setMVTWithoutFilter(true);
            // build takes zoom, row (y) and column (x) in that order; the tile is read back only
            // when the build reports success and the file exists.
            boolean success = mapCacheBuilder.build(zoom, Integer.valueOf(vectorTileParameter.y), Integer.valueOf(vectorTileParameter.x));

            if (success && targetFile.exists()) {
                return FileUtils.readFileToByteArray(targetFile);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage());
        } finally {
            mapPool.release(statusManager);
        }
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     * Without z, the level is the last index whose scale denominator lies within 0.01 of 1/scale;
     * scale 1/25000 matches a denominator of 25000. No match leaves level 0.
     */
    private double getZoomLevel(CacheServer cacheServer, VectorTileParameter vectorTileParameter) {
        double zoomLevel = 0.0;
        double[] scaleDenominator = cacheServer.getScaleDenominator();
        double scaleField = 1 / (vectorTileParameter.scale);

        if (StringUtils.isBlank(vectorTileParameter.z)) {
            for (int i = 0; i < scaleDenominator.length; i++) {
                if (scaleDenominator[i] - scaleField > -0.01 && scaleDenominator[i] - scaleField < 0.01) {
                    zoomLevel = i;
                }
            }
        } else {
            zoomLevel = Double.parseDouble(vectorTileParameter.z);
        }
        return zoomLevel;
    }

    /**
     * The smaller of the two floor(log10) values: 0.003 and 250 give -3 and 2, so -3.
     */
    private int getMinLog10Floor(double resolution1, double resolution2) {
        return (int) Math.min(Math.floor(Math.log10(resolution1)), Math.floor(Math.log10(resolution2)));
    }

    /**
     * Returns the level caption of the first entry, in HashMap order, whose scale equals the
     * requested one at that precision; no match gives level 0.
     */
    private int getLevelFromScales(Map<Double, String> globalLevelScales, double scale) {
        for (Map.Entry<Double, String> entry : globalLevelScales.entrySet()) {
            double key = entry.getKey();
            if (MBTilesUtil.isResolutionEqualsOrNot(scale, key, getMinLog10Floor(key, scale))) {
                return Integer.parseInt(entry.getValue());
            }
        }
        return 0;
    }

    /**
     * Template for reading one artifact of the generated vector-tile style: subclasses say whether
     * it exists, how to read it and what to return on failure. Generation is keyed by parameter
     * hash in mbStyleTasks, so concurrent requests for the same parameter build the cache once.
     */
    abstract class MBStyleHelper<T> implements Callable<Boolean> {

        protected static final String defaultFileSeparator = "/";
        protected static final String spriteDirName = "sprites";
        protected static final String styleDirName = "styles";
        protected static final String styleDotJson = "style.json";
        protected static final String sciFileFix = ".sci";
        protected static final String dot = ".";
        protected static final String dotJson = ".json";
        protected static final String dotPng = ".png";
        protected MapParameter mapParameter;
        protected int mapHashCode;
        protected File mvtOutputPath;


        /**
         * Visible scales are turned off before hashing, so requests that differ only in that flag
         * share one output folder, MVT/<map>/<hash> under baseUrl.
         */
        public MBStyleHelper(MapParameter mapParameter) {
            this.mapParameter = new MapParameter(mapParameter);
            this.mapParameter.visibleScalesEnabled = false;
            this.mapHashCode = this.mapParameter.hashCode();
            //获取MVT文件夹下MapName目录中该参数对应的目录
            mvtOutputPath = getMVTOutputPath(mapHashCode);
        }

        /**
         * 检测数据是否存在
         */
        abstract boolean exist();

        /**
         * 获取数据
         */
        abstract T get();

        /**
         * 返回生成资源失败下的值
         */
        abstract T generateFailedValue();

        /**
         * An existing artifact is returned at once. A .sci file left in the folder while the
         * artifact is still missing is taken as an earlier failed build and not retried. Otherwise
         * the build runs once and the artifact is read.
         */
        public T getMBStyleElement() {
            boolean isOtherThreadFailed = waitForOtherBuild();
            if (exist()) {
                return get();
            }
            if (isOtherThreadFailed) {
                return generateFailedValue();
            }
            if (sciFileExists()) {
                logger.debug(StringUtils.join(new String[]{"Map '", mapParameter.name, "' sci already exist, maybe generate failed."}));
                return generateFailedValue();
            }
            if (buildMBStyleOnce()) {
                return get();
            } else {
                return generateFailedValue();
            }
        }

        /**
         * Blocks on any build already running for the same hash before the artifact is checked.
         */
        private boolean waitForOtherBuild() {
            boolean failed = false;
            FutureTask<Boolean> exist = mbStyleTasks.get(mapHashCode);
            if (exist != null) {
                try {
                    failed = exist.get();
                    if (failed) {
                        logger.debug("Other thread build MBStyle failed.");
                    }
                } catch (Exception e) {
                    logger.debug("Wait build MBStyle interrupted.", e);
                    failed = false;
                }
            }
            return failed;
        }

        protected File getMVTOutputPath(int mapHashCode) {
            String relativePath = StringUtils.join(new Serializable[]{"MVT", "/", mapName, "/", mapHashCode});
            return new File(baseUrl, relativePath);
        }

        /**
         * putIfAbsent lets exactly one caller register the task and run it on its own thread; the
         * others get the registered task and wait for its result. Interruption or a failed
         * execution counts as false.
         */
        private boolean buildMBStyleOnce() {
            FutureTask<Boolean> current = new FutureTask<>(this);
            FutureTask<Boolean> task;
            task = mbStyleTasks.putIfAbsent(mapHashCode, current);
            if (null == task) {
                task = current;
                task.run();
            }

            try {
                return task.get().booleanValue();
            } catch (InterruptedException e) {
                logger.warn(StringUtils.join(new Serializable[]{"Map '", mapParameter.name, "' hashcode '", mapHashCode, "' generate mbstyle inturrupted."}), e);
            } catch (ExecutionException e) {
                logger.warn(StringUtils.join(new Serializable[]{"Map '", mapParameter.name, "' hashcode '", mapHashCode, "' generate mbstyle execution failed."}), e);
            }
            return false;
        }

        private boolean sciFileExists() {
            File sciFile = new File(mvtOutputPath, mapParameter.name + sciFileFix);
            return sciFile.exists();
        }

        @Override
        public Boolean call() throws Exception {
            // Existence is checked again in case another build finished in between. Any exception
            // means false, and the registration is removed in finally so a later request can build
            // again.
            try {
                //防止并发，相同mapParameter已经有一个MBStyle缓存的过程在进行时
                if (exist()) {
                    return true;
                }
                return buildStyleWithManager();
            } catch (Exception e) {
                return false;
            } finally {
                mbStyleTasks.remove(this.mapHashCode);
            }
        }

        /**
         * Applies the parameter to a pooled map, builds the cache and resets layers; exceptions
         * are printed and give false.
         */
        private boolean buildStyleWithManager() {
            if (exist()) {
                return true;
            }

            boolean result = false;
            MapStatusManager statusManager = null;
            try {
                statusManager = acquireStatusManager();
                mapParameter = statusManager.updateStatus(mapParameter);
                result = buildMVTCache(statusManager.getMap());
                statusManager.resetLayer();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mapPool.release(statusManager);
            }
            return result;
        }

        /**
         * A map that is one GeoTools group writes its style through CacheServer; other maps run a
         * PBF build in original storage over the map bounds at all global levels.
         */
        private boolean buildMVTCache(com.torrerio.mapping.Map map) {
            com.torrerio.data.processing.MapCacheBuilder mapCacheBuilder = new com.torrerio.data.processing.MapCacheBuilder();
            mapCacheBuilder.setMap(map);
            mapCacheBuilder.setOutputFolder(mvtOutputPath.getAbsolutePath());
            mapCacheBuilder.setTileFormat(TileFormat.PBF);
            mapCacheBuilder.setOutputScaleCaptions(mapCacheBuilder.getGlobalLevelScales());
            mapCacheBuilder.setStorageType(com.torrerio.data.processing.StorageType.Original);
            mapCacheBuilder.setBounds(map.getBounds());

            mapCacheBuilder.setMVTStyleWithoutFont(true);
            mapCacheBuilder.setMVTWithoutFilter(true);
            Layers layers = map.getLayers();
            int count = layers.getCount();
            if (count > 0) {
                Layer layer = layers.get(0);
                if (count == 1 && (layer instanceof LayerGeotoolsGroup)) {
                    CacheServer cacheServer = new CacheServer((LayerGeotoolsGroup) layer);
                    cacheServer.buildStyle(mvtOutputPath.getAbsolutePath());
                    return true;
                }
            }
            return mapCacheBuilder.build(false, true);
        }
    }

    /**
     * Renders a whole tile group when getTileImage misses its in-memory cache.
     */
    private class CreateBigImageTask implements Callable<MapImage> {
        private MapParameter mapParameter;
        private ImageOutputOption imageOption;
        private MapTileImageCache.TileGroupKey tileGroupKey;

        public CreateBigImageTask(MapParameter mapParamForCache, ImageOutputOption imageoutputOption, MapTileImageCache.TileGroupKey tilegroupkey) {
            this.mapParameter = mapParamForCache;
            this.imageOption = imageoutputOption;
            this.tileGroupKey = tilegroupkey;
        }

        @Override
        public MapImage call() throws Exception {

            // The group image covers the group bounds at tile size times group size in each
            // direction: 256-pixel tiles in a group of 4 give 1024 by 1024. It is centred on the
            // bounds and returned as a BufferedImage.
            MapParameter mapParam = new MapParameter(mapParameter);
            mapParam.viewBounds = tileGroupKey.groupbounds;
            mapParam.viewer = new Rectangle(0, 0, tileGroupKey.tilesize.width * tileGroupKey.getGroupSize(), tileGroupKey.tilesize.height * tileGroupKey.getGroupSize());
            mapParam.center = mapParam.viewBounds.center();
            mapParam.returnType = ReturnType.BUFFEREDIMAGE;
            MapStatusManager statusManager = null;
            try {
                statusManager = acquireStatusManager();
                MapParameter statusMapParam = statusManager.updateStatus(mapParam);

                // disposeDynamicEffect is true, so dynamic effects are off and full labels are on
                // for the whole group.
                MapImage mapImage = createMapImage(statusMapParam, imageOption, statusManager.getMap(), true);
                statusManager.resetLayer();

                // The map hash, mixed with the DPI when it is not 96, is stored on the group key
                // for the tile cache.
                String ugcHashcode = mapParameter.dpi == 96.0 ? statusManager.getMap().getHashCode(ImageType.PNG) : computeHashCode(statusManager.getMap().getHashCode(ImageType.PNG), mapParameter.dpi);
                tileGroupKey.ugcHashcode = ugcHashcode;

                return mapImage;
            } finally {
                mapPool.release(statusManager);
            }

        }

    }

}
