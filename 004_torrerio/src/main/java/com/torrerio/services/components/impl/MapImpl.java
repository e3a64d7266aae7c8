/*
 * Routes every map operation to a MapProvider found by map name. Providers come from one of two
 * sources: a fixed list loaded from a MapContext at construction, or a ComponentContext set later,
 * which also supplies the configuration and creates the tile caches; with neither source set, no
 * provider is found and most calls fail with MapException. Image requests that match a map's
 * default state go through the inner TileOperator, which splits the view into fixed-size tiles,
 * reads each one from the image tile cache or renders and stores it through the provider, then
 * joins and crops the result; all other requests go straight to the provider. Vector tiles and
 * UTFGrid results follow the same path of reading the cache, generating on a miss and writing
 * back, with expiry measured against cacheExpired. Default map parameters come from per-map
 * generators built from cache configs or from the provider, and can be memoized; dispose releases
 * the caches and the providers.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.CacheConfig;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.MapContext;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.Tileable;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.ChartMapProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.KeywordsQueryable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.SDFFontsSupportedProvider;
import com.torrerio.services.components.spi.SpritesSupportedProvider;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.components.spi.TilesetInfoAttainable;
import com.torrerio.services.components.tilecache.DefaultImageTileCacheFactory;
import com.torrerio.services.components.tilecache.DefaultUTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.DefaultVectorTileCacheFactory;
import com.torrerio.services.components.tilecache.ImageTileCache;
import com.torrerio.services.components.tilecache.ImageTileCacheFactory;
import com.torrerio.services.components.tilecache.UTFGridTileCache;
import com.torrerio.services.components.tilecache.UTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.VectorTileCache;
import com.torrerio.services.components.tilecache.VectorTileCacheFactory;
import com.torrerio.services.components.vectortile.VectorTileGeneratorFactory;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.GridShop;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StoreLocationHelper;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.cal10n.LocLogger;

/**
 * Declared as the non-optional "Map" component over MapProvider, with MapNameMapping and
 * MapDigestMapping given as its name and digest mappings; in component mode the provider for each
 * call is chosen through the ComponentContext rather than the local list.
 */
@Component(providerTypes = { MapProvider.class }, type = "Map", optional = false, nameMapping = MapNameMapping.class, digestMapping = MapDigestMapping.class)
public class MapImpl implements ComponentContextAware, Map, Tileable, Disposable {
    protected static final String PROVIDER_FACTORY = "MapProviderFactory";
    // Message bundle for the localized texts; the exceptions and log lines in this class take
    // their messages from it by key, such as the key held in mapProviderNullKey, apart from the
    // few IllegalStateException texts written inline.
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.components");
    private static LocLogger logger = LogUtil.getLocLogger(MapImpl.class, resourceManager);
    // Set by setComponentContext. When it is non-null it takes precedence over mapContext for
    // provider lookup, configuration and map names.
    private ComponentContext componentContext;
    // Set only by the MapContext constructor. It supplies the fixed provider list and, while no
    // ComponentContext is set, the MapConfig.
    private MapContext mapContext;
    // Local provider list filled by initProviders. It is used for lookup only while
    // componentContext is null, and dispose disposes these providers on every call.
    private List<MapProvider> providers = new ArrayList<MapProvider>();

    // Read from the MapContext property "clustering"; when true, initProviders loads no providers
    // and no names locally.
    private boolean clustering = false;
    // Known map names. In MapContext mode the list is filled once at construction. In component
    // mode collectMapNames rebuilds it while holding this list's lock, so clearCache sees names
    // only after getMapNames has run at least once.
    private List<String> mapNames = new ArrayList<String>();
    // Parameter names passed to checkParameter for its error text, followed by the message keys
    // for the empty-query-list and missing-provider errors.
    private String queryParameterSetName = "queryParameterSet";
    private String queryParamsName = "queryParameterSet.queryParams";
    private String queryParamsNullKey = "MapImpl.parameter.queryParameters.queryParams.null";
    private String mapProviderNullKey = "MapImpl.getmapProvider.null";
    private String mapParameterName = "mapParameter";
    private String outputOptionName = "outputOption";

    // Image tile cache for the tile path of getMapImage and getTileImage; it stays null unless
    // caching is enabled, and while it is null isCacheUsable returns false.
    private ImageTileCache<TileSourceInfo> imageTileCache;
    // Vector tile cache; getVectorTile throws IllegalStateException if a request needs caching
    // while this is null.
    private VectorTileCache<TileSourceInfo> vectorTileCache;
    // UTFGrid tile cache; getUTFGrid throws IllegalStateException if a request needs caching while
    // this is null.
    private UTFGridTileCache<TileSourceInfo> utfGridTileCache;
    // Per-map generators for default map parameters, rebuilt in setComponentContext from the cache
    // configs; when a map has an entry, getDefaultMapParameterNoCache uses it instead of asking
    // the provider directly.
    private ConcurrentHashMap<String, DefaultMapParameterGenerator> defaultMapParameterGenerators
            = new ConcurrentHashMap<String, DefaultMapParameterGenerator>();
    // 单位是分钟
    private long cacheExpired = 0;
    // Memo of default map parameters keyed by map name. It is read and written only while
    // cacheDefaultMapParams is true, and callers receive a new MapParameter built from the stored
    // one, never the stored instance.
    private ConcurrentHashMap<String, MapParameter> cachedDefaultMapParams = new ConcurrentHashMap<String, MapParameter>();
    // Off by default and switched only through useCachedDefaultMapParams.
    private boolean cacheDefaultMapParams = false;

    /**
     * 获取一个使用默认参数的Map对象实例。
     */
    public MapImpl() {
    }

    /**
     * 获取一个使用指定初始化参数的Map对象实例。
     *
     * @param mapContext Map对象实例初始化参数类。
     */
    public MapImpl(MapContext mapContext) {
        // A null context is rejected before any field is set, so initProviders can read properties
        // from it without a null check.
        if (mapContext == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.create.argument.mapContext.null"));
        }
        this.mapContext = mapContext;
        // Loads providers and names now; since this instance has no ComponentContext, every lookup
        // uses them.
        initProviders();
    }

    /**
     * 设置是否缓存默认地图参数。
     *
     * @param use 是否缓存默认地图参数。
     */
    public void useCachedDefaultMapParams(boolean use) {
        // Affects later calls only: entries already memoized stay in cachedDefaultMapParams after
        // switching off, but they are no longer read or refreshed.
        cacheDefaultMapParams = use;
    }

    /**
     * @param bounds 需要清除的地图范围
     */
    @Override
    public void clearCache(Rectangle2D bounds) throws MapException {
        // Does nothing while the name list is empty, which in component mode is the case until
        // collectMapNames has filled it.
        if (mapNames.size() > 0) {

            List<MapProvider> currProviders = null;
            // Component mode asks the context for its current providers; otherwise the list loaded
            // from the MapContext is used.
            if (componentContext != null) {
                currProviders = componentContext.getProviders(MapProvider.class);
            } else {
                currProviders = providers;
            }
            for (String mapName : mapNames) {
                // For each map, the image tile cache is cleared first, with any failure only
                // logged, then every provider registered under that name clears its own cache for
                // the same bounds.
                clearComponentCache(mapName, bounds);
                List<MapProvider> mapProviders = findProviders(currProviders, mapName);
                for (MapProvider mapProvider : mapProviders) {
                    mapProvider.clearCache(mapName, bounds);
                }
            }
        }
    }

    /**
     * @see Map#clearCache(Rectangle2D, MapParameter, ImageOutputOption)
     */
    @Override
    public void clearCache(Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        // Only mapParameter is validated; the clear still covers all known maps, and outputOption
        // is not consulted.
        checkParameter(mapParameter, this.mapParameterName);
        clearCache(bounds);
    }

    /**
     * 获取当前服务下的地图名称清单。
     */
    @Override
    public List<String> getMapNames() {
        // Returns a new list on each call, so callers can change it without affecting the shared
        // mapNames field.
        return collectMapNames();
    }

    /**
     * 根据提供的地图名称，获取对应地图的参数对象。
     *
     * @param mapName 地图名称。
     * @return 地图参数对象。
     */
    @Override
    public MapParameter getMapParameter(String mapName) throws MapException {
        // Resolved by name and passed straight to the provider; unlike getDefaultMapParameter, no
        // generator or memo is consulted and no copy is made here.
        MapProvider mapProvider = getProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.getMapParameter(mapName);
    }

    /**
     * 根据指定的地图参数生成相应的地图图片。
     *
     * @param mapParameter 地图参数对象，相关属性值的说明请参考MapParameter。
     * @param outputOption 输出图片选项。
     * @return 地图图片。
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);
        StoreLocationHelper.save(mapParameter);
        // The tile path needs an available image tile cache with caching switched on in the
        // config, and a request that asks for an image with cacheEnabled set.
        boolean isCacheUsable = isCacheUsable(mapParameter);
        // This also throws MapException for a map name no provider serves, before either path is
        // taken.
        MapParameter defMapParam = getDefaultMapParameter(mapParameter.name);
        // The request must additionally match the map's default parameter as judged by
        // TileTool.isDefaultMapStatus; any other request is rendered by the provider as one image.
        if (isCacheUsable && TileTool.isDefaultMapStatus(mapParameter, defMapParam)) {
            logger.debug("MapImpl: using Tile");
            TileOperator tileOperator = createTileOperator(mapParameter);
            tileOperator.setOutputPath(getMapConfig().getOutputPath());
            // The request is rectified against the default parameter before tiling; takeImage
            // rectifies it again using the request's own rectifyType.
            TileTool.rectifyMapParameter(mapParameter, defMapParam);
            return tileOperator.takeImage(mapParameter, outputOption);
        } else {
            // Single render by the provider, used whenever the tile path does not apply.
            return doGetMapImage(mapParameter, outputOption);
        }
    }

    /**
     * 根据指定的地图参数生成相应的地图瓦片图片。
     *
     * @param mapParameter 地图参数对象，相关属性值的说明请参考MapParameter。
     * @param outputOption 输出图片选项。
     * @return 地图瓦片图片。
     */
    @Override
    public MapImage getTileImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);
        StoreLocationHelper.save(mapParameter);
        boolean isCacheUsable = isCacheUsable(mapParameter);
        MapParameter defMapParam = getDefaultMapParameter(mapParameter.name);
        // Same routing as getMapImage; the only difference is the fallback, which asks the
        // provider for a tile image instead of a map image.
        if (isCacheUsable && TileTool.isDefaultMapStatus(mapParameter, defMapParam)) {
            logger.debug("MapImpl: using Tile");
            TileOperator tileOperator = createTileOperator(mapParameter);
            tileOperator.setOutputPath(getMapConfig().getOutputPath());
            TileTool.rectifyMapParameter(mapParameter, defMapParam);
            return tileOperator.takeImage(mapParameter, outputOption);
        } else {
            return doGetTileImage(mapParameter, outputOption);
        }
    }

    /**
     * 根据图标ID获取图标文件的字节数据。
     *
     * @param mapName  地图名称。
     * @param symbolId 图标ID。
     * @param r_format 输出的图片格式。
     * @return 图标文件的字节数据。
     */
    @Override
    public byte[] getResource(String mapName, String symbolId, OutputFormat r_format) throws MapException {
        // An unknown map name yields a null provider, which fails the instanceof test, so this
        // case raises NotSupportedException rather than MapException.
        MapProvider mapProvider = getProvider(mapName);
        if (mapProvider instanceof TiledVectorProvider) {
            return ((TiledVectorProvider) mapProvider).getSymbolData(symbolId, r_format);
        } else {
            throw new NotSupportedException();
        }
    }

    /**
     * 根据资源参数获取资源。
     *
     * @param resourceParameter 资源文件参数。
     * @return 资源结果。
     */
    @Override
    public String getResource(ResourceParameter resourceParameter) throws MapException {
        // The parameter must be non-null before its mapName is read.
        checkParameter(resourceParameter, "resourceParameter");

        // The empty check uses the current map names, which are collected from the providers
        // when running under a ComponentContext.
        if (getMapNames().isEmpty()) {
            throw new MapException(resourceManager.getMessage("MapImpl.getResource.noMap.contained"));
        }

        MapProvider mapProvider = getProvider(resourceParameter.mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, resourceParameter.mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.getResource(resourceParameter.mapName, resourceParameter);
    }

    /**
     * 根据资源参数和坐标点获取资源数据。
     *
     * @param resourceParameter 资源文件参数。
     * @param values            坐标点。
     * @return 资源数据。
     */
    @Override
    public byte[] getResource(ResourceParameter resourceParameter, Point2D[] values) throws MapException {
        checkParameter(resourceParameter, "resourceParameter");

        // Same guard as the string-returning overload: with no known maps, MapException is thrown
        // before any provider lookup.
        if (getMapNames().isEmpty()) {
            throw new MapException(resourceManager.getMessage("MapImpl.getResource.noMap.contained"));
        }

        MapProvider mapProvider = getProvider(resourceParameter.mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, resourceParameter.mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.getResource(resourceParameter.mapName, resourceParameter, values);
    }

    /**
     * 根据用户提供的测距点及测距参数，返回测距结果。
     *
     * @param mapName          服务端地图名称。
     * @param points           测距点的坐标。
     * @param measureParameter 测距参数对象。
     * @return 测距结果。
     */

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParameter)
            throws MapException {
        // Only points and measureParameter are checked; mapName goes unchecked to getProvider,
        // where a name with no match yields null and therefore MapException. An empty points array
        // passes the null check and reaches the provider.
        checkParameter(points, "points");
        checkParameter(measureParameter, "measureParameter");

        MapProvider mapProvider = getProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.measureDistance(mapName, points, measureParameter);
    }

    /**
     * 根据用户提供的测量点信息及测量参数，返回测面结果。
     *
     * @param mapName          服务端地图名称。
     * @param points           面要素的坐标。
     * @param measureParameter 测量参数对象。参考MeasureParameter。
     * @return 测量结果。
     */

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParameter)
            throws MapException {
        // Same validation as measureDistance; the provider decides what an area over too few
        // points means.
        checkParameter(points, "points");
        checkParameter(measureParameter, "measureParameter");

        MapProvider mapProvider = getProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.measureArea(mapName, points, measureParameter);
    }

    /**
     * 根据几何对象和距离参数查询地图。
     *
     * @param mapName           地图名称。
     * @param geometry          查询时使用的几何对象。
     * @param maxDistance       查询距离。
     * @param queryParameterSet 查询参数集。
     * @return 查询结果。
     */

    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double maxDistance,
                                       QueryParameterSet queryParameterSet) throws MapException {
        this.checkParameter(queryParameterSet, this.queryParameterSetName);
        this.checkParameter(queryParameterSet.queryParams, this.queryParamsName);
        this.checkParameter(geometry, "geometry");

        // maxDistance must be strictly positive; zero or a negative value throws
        // IllegalArgumentException before any provider lookup.
        if (maxDistance <= 0) {
            String errMsg = resourceManager.getMessage("MapImpl.parameter.maxDistance.incompetent");
            throw new IllegalArgumentException(errMsg);
        }
        // An empty query list is rejected with IllegalArgumentException as well.
        if (queryParameterSet.queryParams.length == 0) {
            String errMsg = resourceManager.getMessage(this.queryParamsNullKey);
            throw new IllegalArgumentException(errMsg);
        }
        // getQueryProvider resolves the same way getProvider does: a random pick among local
        // matches, or the context's selector lookup.
        MapProvider mapProvider = getQueryProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }

        return mapProvider.queryByDistance(mapName, geometry, maxDistance, queryParameterSet);
    }

    /**
     * 根据提供的查询参数集及查询几何对象，查询数据。
     *
     * @param mapName           需要查询的地图。
     * @param geometry          用户输入几何对象，包括点，线，面等。
     * @param spatialQueryMode  空间查询模式。
     * @param queryParameterSet 查询参数集。
     * @return 查询结果。
     */
    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
                                       QueryParameterSet queryParameterSet) throws MapException {
        checkParameter(queryParameterSet, queryParameterSetName);
        checkParameter(queryParameterSet.queryParams, queryParamsName);
        checkParameter(geometry, "geometry");
        checkParameter(spatialQueryMode, "spatialQueryMode");

        // Unlike queryByDistance, queryBySQL and queryByBounds, an empty query list here raises
        // MapException rather than IllegalArgumentException; createUTFGrid sends its feature query
        // through this method.
        if (queryParameterSet.queryParams.length == 0) {
            String errMsg = resourceManager.getMessage(queryParamsNullKey);
            throw new MapException(errMsg);
        } else {
            MapProvider mapProvider = getQueryProvider(mapName);
            if (mapProvider == null) {
                String errMsg = resourceManager.getMessage(mapProviderNullKey, mapName);
                throw new MapException(errMsg);
            }
            return mapProvider.queryByGeometry(mapName, geometry, spatialQueryMode, queryParameterSet);
        }

    }

    /**
     * 根据提供的查询参数集，查询数据。
     *
     * @param mapName           服务端地图名称。
     * @param queryParameterSet 查询参数集。
     * @return 满足查询条件的查询结果。
     */

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) throws MapException {
        checkParameter(queryParameterSet, queryParameterSetName);
        checkParameter(queryParameterSet.queryParams, queryParamsName);

        if (queryParameterSet.queryParams.length == 0) {
            String errMsg = resourceManager.getMessage(queryParamsNullKey);
            throw new IllegalArgumentException(errMsg);
        } else {
            MapProvider mapProvider = getQueryProvider(mapName);
            if (mapProvider == null) {
                String errMsg = resourceManager.getMessage(mapProviderNullKey, mapName);
                throw new MapException(errMsg);
            }
            return mapProvider.queryBySQL(mapName, queryParameterSet);
        }
    }

    /**
     * 根据地理范围和查询参数集查询地图。
     *
     * @param mapName           地图名称。
     * @param bounds            查询范围。
     * @param queryParameterSet 查询参数集。
     * @return 查询结果。
     */

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet)
            throws MapException {
        checkParameter(queryParameterSet, queryParameterSetName);
        checkParameter(queryParameterSet.queryParams, queryParamsName);
        checkParameter(bounds, "bounds");

        // Bounds must have positive width and height; checkParameter has already applied the same
        // rule, because bounds is a Rectangle2D.
        if ((bounds.height() <= 0) || (bounds.width() <= 0)) {
            String errMsg = resourceManager.getMessage("MapImpl.parameter.bounds.invalid");
            throw new IllegalArgumentException(errMsg);
        }
        if (queryParameterSet.queryParams.length == 0) {
            String errMsg = resourceManager.getMessage(queryParamsNullKey);
            throw new IllegalArgumentException(errMsg);
        }
        MapProvider mapProvider = getQueryProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.queryByBounds(mapName, bounds, queryParameterSet);
    }

    /**
     * 设置默认地图参数，该默认地图参数在用户未指定服务端地图参数时起作用。
     *
     * @param mapParameter 地图参数对象，相关属性值的说明请参考MapParameter。
     * @return 设置好的默认地图参数对象。
     */

    @Override
    public MapParameter setDefaultMapParameter(MapParameter mapParameter) throws MapException {

        checkParameter(mapParameter, this.mapParameterName);
        // Only the provider's stored default changes; when memoizing is on, an entry already in
        // cachedDefaultMapParams still takes precedence in getDefaultMapParameter.
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        return mapProvider.setDefaultMapParameter(mapParameter);
    }

    /**
     * 根据地图名称，获取默认的地图参数。
     *
     * @param mapName 地图名称。
     * @return 默认的地图参数对象。
     */

    @Override
    public MapParameter getDefaultMapParameter(String mapName) throws MapException {
        MapParameter defaultMapParameter = null;
        // The provider lookup runs first even on a memo hit, so an unserved map name always throws
        // MapException.
        MapProvider mapProvider = getProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        // A memo hit needs caching switched on and an existing entry; ConcurrentHashMap stores no
        // null values, so an entry that is found is never null.
        if (cacheDefaultMapParams) {
            if (cachedDefaultMapParams.containsKey(mapName)) {
                defaultMapParameter = cachedDefaultMapParams.get(mapName);
            }
        }
        if (defaultMapParameter == null) {
            // On a miss, a registered generator takes precedence; otherwise the provider's default
            // is copied.
            defaultMapParameter = getDefaultMapParameterNoCache(mapProvider, mapName);
        }
        if (defaultMapParameter != null) {
            if (cacheDefaultMapParams) {
                // The value is stored again even on a hit, and the caller always gets a new
                // MapParameter built from it, so the memo's own object is never handed out.
                cachedDefaultMapParams.put(mapName, defaultMapParameter);
            }
            return new MapParameter(defaultMapParameter);
        }
        // Reached only when neither a generator nor the provider produced a parameter, so null is
        // returned.
        return defaultMapParameter;
    }

    /**
     * 按指定的偏移量平移地图中心点，返回平移的结果图片。
     *
     * @param withinPixels X方向的偏移量。
     * @param heightPixels Y方向的偏移量。
     * @param mapParameter 地图参数对象，相关属性值的说明请参考MapParameter。
     * @param outputOption 输出图片选项。
     * @return 平移之后的地图图片。
     */

    @Override
    public MapImage pan(double withinPixels, double heightPixels, MapParameter mapParameter,
                        ImageOutputOption outputOption) throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);

        // Works on a MapParameter built from the caller's. The offsets are added as they are to
        // the center coordinates, with no conversion from pixels to map units: center (100, 50)
        // with offsets 10 and -5 becomes (110, 45).
        MapParameter tempMapParameter = new MapParameter(mapParameter);
        // 根据传入的偏移量，计算平移后的中心点坐标
        tempMapParameter.center.x += withinPixels;
        tempMapParameter.center.y += heightPixels;
        tempMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // The provider lookup only validates the name; the image itself comes from getMapImage,
        // which may take the tile path.
        MapProvider mapProvider = getProvider(tempMapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        return this.getMapImage(tempMapParameter, outputOption);
    }

    /**
     * 根据用户指定的Bounds，重新设置地图参数，得到新的地图图片。
     *
     * @param bounds       新的地图显示窗口的Bounds。
     * @param mapParameter 地图参数对象。
     * @param outputOption 输出图片选项。
     * @return 根据用户选择的可视区域重新获取的地图图片。
     */

    @Override
    public MapImage viewByBounds(Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        logger.debug("enter MapImpl.viewByBounds");
        checkParameter(bounds, "bounds");
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        // 根据ViewBounds参数查询地图信息
        mapParameter.viewBounds = bounds;
        // These assignments change the caller's own MapParameter rather than a copy, so the caller
        // sees the new viewBounds and rectify type afterwards.
        mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
        return this.getMapImage(mapParameter, outputOption);
    }

    /**
     * 根据指定的比例尺及中心点，重新生成地图图片。
     *
     * @param xyPixels     待居中显示的点。传入该参数后，系统会重设mapParameter的center和scale。
     * @param scale        比例尺。
     * @param mapParameter 地图参数对象。
     * @param outputOption 输出图片选项。
     * @return 以指定点作为地图中心，重新生成的地图图片。
     */

    @Override
    public MapImage viewByScale(Point2D xyPixels, double scale, MapParameter mapParameter,
                                ImageOutputOption outputOption) throws MapException {
        checkParameter(xyPixels, "center");
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);

        if (scale <= 0) {
            String errMsg = resourceManager.getMessage("MapImpl.parameter.scale.null");
            throw new IllegalArgumentException(errMsg);
        }
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        // 根据传入的比例尺重新查询地图信息
        mapParameter.scale = scale;
        // Also writes to the caller's object, whose center field now refers to the very xyPixels
        // instance passed in.
        mapParameter.center = xyPixels;
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        return this.getMapImage(mapParameter, outputOption);
    }

    /**
     * 根据指定的居中点及缩放比，重新设置地图参数，得到新的地图图片。
     *
     * @param center       待居中显示的点。传入该参数后，系统会重设mapParameter的center和scale。
     * @param zoomRatio    地图缩放比率。
     * @param mapParameter 地图参数对象。
     * @param outputOption 输出图片选项。
     * @return 根据缩放比重新获取的地图图片。
     */

    @Override
    public MapImage zoom(Point2D center, double zoomRatio, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        checkParameter(center, "center");
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);

        // Only zero is rejected. The ratio multiplies the current scale, so a scale of 0.0002 with
        // ratio 2 becomes 0.0004, and a negative ratio is passed on unchanged.
        if (zoomRatio == 0) {
            String errMsg = resourceManager.getMessage("MapImpl.parameter.ratio.incompetent");
            throw new IllegalArgumentException(errMsg);
        }

        // An alias rather than a copy: the caller's MapParameter has its center, scale and rectify
        // type changed in place.
        MapParameter tempMapParameter = mapParameter;
        tempMapParameter.center = center;
        tempMapParameter.scale *= zoomRatio;
        tempMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        MapProvider mapProvider = getProvider(tempMapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, tempMapParameter.name);
            throw new MapException(errMsg);
        }
        return this.getMapImage(tempMapParameter, outputOption);
    }

    /**
     * 获取全幅显示的地图图片。
     *
     * @param mapParameter 地图参数对象。
     * @param outputOption 输出图片选项。
     * @return 全幅显示的地图图片。
     */

    @Override
    public MapImage viewEntire(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        // Calls the provider directly with a null layer name, skipping getMapImage and its tile
        // path.
        return mapProvider.viewEntire(null, mapParameter, outputOption);
    }

    /**
     * 获取跟踪图层中高亮对象的地图图片。
     *
     * @param mapParameter 地图参数对象，该对象应被设置了trackingLayer，且该trackingLayer被设置了
     *                     highlightTargets。如果highlightTargets未被设置，则抛出异常。
     * @param outputOption 输出图片选项。
     * @return 高亮图层的地图图片。
     */

    @Override
    public MapImage getTrackingLayerImage(MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {

        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);

        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        // Works on a copy whose layers are set to null. The checks below then require a tracking
        // layer, a non-empty highlightTargets list and viewBounds that pass the Rectangle2D rules
        // in checkParameter.
        MapParameter tempMapParameter = new MapParameter(mapParameter);
        tempMapParameter.layers = null;
        checkParameter(tempMapParameter.trackingLayer, "tempMapParameter.trackingLayer");
        checkParameter(tempMapParameter.trackingLayer.highlightTargets,
                "tempMapParameter.trackingLayer.highlightTargets");
        checkParameter(tempMapParameter.viewBounds, "tempMapParameter.bounds ");

        if (tempMapParameter.trackingLayer.highlightTargets.size() == 0) {
            String errMsg = resourceManager.getMessage("MapImpl.getTrackingLayerImage.trackingLayer.highlightTargets.null");
            throw new IllegalArgumentException(errMsg);
        }
        // Rendered through getMapImage, so the tile path can still be chosen if TileTool judges
        // the copy to match the map's default state.
        return this.getMapImage(tempMapParameter, outputOption);
    }

    /**
     * 根据输入的几何对象以及设置的参数，在相应的图层查找最临近的对象。
     *
     * @param geometry          二维几何对象。
     * @param maxDistance       查询的最大距离。
     * @param queryParameterSet 查询参数集。
     * @param mapName           查询的地图名称。
     * @return 查询结果。
     */

    @Override
    public QueryResult findNearest(Geometry geometry, double maxDistance, QueryParameterSet queryParameterSet,
                                   String mapName) throws MapException {
        checkParameter(queryParameterSet, this.queryParameterSetName);
        checkParameter(queryParameterSet.queryParams, this.queryParamsName);
        checkParameter(geometry, "geometry");
        // Unlike the other query methods, this one requires mapName to be non-null. It also uses
        // getProvider rather than getQueryProvider; the two resolve in the same way.
        checkParameter(mapName, "mapName");
        if (maxDistance <= 0) {
            String errMsg = resourceManager.getMessage("MapImpl.parameter.maxDistance.incompetent");
            throw new IllegalArgumentException(errMsg);
        }
        if (queryParameterSet.queryParams.length == 0) {
            String errMsg = resourceManager.getMessage(this.queryParamsNullKey);
            throw new IllegalArgumentException(errMsg);
        }
        MapProvider mapProvider = getProvider(mapName);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        return mapProvider.findNearest(mapName, geometry, maxDistance, queryParameterSet);
    }

    /**
     * 获取指定图层全幅显示的地图图片。
     *
     * @param layerName    图层名称。
     * @param mapParameter 地图参数对象。
     * @param outputOption 输出图片选项。
     * @return 地图图片。
     */
    @Override
    public MapImage viewEntire(String layerName, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(outputOption, this.outputOptionName);
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        // Like the single-argument overload, this bypasses getMapImage and the tile cache.
        return mapProvider.viewEntire(layerName, mapParameter, outputOption);
    }

    /**
     * 根据当前的地图，获得该地图的鹰眼。
     *
     * @param mapParameter 生成鹰眼的地图参数对象。
     * @param outputOption 输出图片选项。
     * @return 鹰眼实例。
     */
    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        checkParameter(mapParameter, this.outputOptionName);
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        return mapProvider.getOverview(mapParameter, outputOption);
    }

    /**
     * 获取地图支持的动态投影坐标系列表
     */
    @Override
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        List<PrjCoordSys> prjCoordSysList = null;
        // A provider without dynamic projection support reports a single coordinate system: the
        // prjCoordSys of its own default parameter, taken without any generator, memo or copy.
        if (provider instanceof DynamicProjectionable) {
            prjCoordSysList = ((DynamicProjectionable) provider).getDynamicPrjCoordsyses(mapName);
        } else {
            prjCoordSysList = new ArrayList<PrjCoordSys>();
            prjCoordSysList.add(provider.getDefaultMapParameter(mapName).prjCoordSys);
        }
        return prjCoordSysList;
    }

    /**
     * 根据指定名称的地图获取专题图描述信息.
     *
     * @param mapName 地图名称.
     */
    @Override
    public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs(String mapName) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        // A provider that is not a ChartMapProvider gives null instead of an exception, and both
        // queryChart overloads behave the same way.
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).getChartFeatureInfoSpecs();
        }
        return null;
    }

    /**
     * 在指定的图层中查询符合chartQueryParams查询条件的所有专题图要素.
     *
     * @param mapName          地图名称.
     * @param chartLayerNames  图层名称.
     * @param chartQueryParams 查询参数.
     */
    @Override
    public QueryResult queryChart(String mapName, String[] chartLayerNames,
                                  ChartQueryParameterSet chartQueryParams) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).queryChart(mapName, chartLayerNames, chartQueryParams);
        }
        return null;
    }

    /**
     * 在指定的图层中查询符合chartQueryParams查询条件且位于给定地理范围内的所有专题图要素.
     *
     * @param mapName          地图名称.
     * @param chartLayerNames  图层名称.
     * @param chartQueryParams 查询参数.
     * @param bounds           查询地理范围
     */
    @Override
    public QueryResult queryChart(String mapName, String[] chartLayerNames,
                                  ChartQueryParameterSet chartQueryParams,
                                  Rectangle2D bounds) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).queryChart(mapName, chartLayerNames, chartQueryParams, bounds);
        }
        return null;
    }

    /**
     * 根据UTFGrid参数获取UTFGrid结果，可启用UTFGrid缓存。
     *
     * @param gridParameter UTFGrid参数。
     * @return UTFGrid结果。
     */

    @Override
    public UTFGridResult getUTFGrid(UTFGridParameter gridParameter) throws MapException {
        checkParameter(gridParameter, "UTFGridParameter");

        String mapName = gridParameter.getMapName();
        checkParameter(mapName, "mapName");

        // Fetched first because it serves two purposes, choosing a default query layer and finding
        // the queried layer for the visibility test; it throws MapException for an unknown map.
        MapParameter defaultMapParameter = getDefaultMapParameter(mapName);

        // Cache use needs both the request flag and the config flag. Read-only mode still allows
        // cache reads; only writes are skipped.
        boolean useCache = gridParameter.isCacheEnable() && getMapConfig().isUseUTFGridCache();
        boolean isCacheReadOnly = getMapConfig().isCacheReadOnly();

        QueryParameterSet queryParameterSet = gridParameter.getQueryParameterSet();
        // Without a query set, a single query on the first sub-layer of the first layer of the
        // default parameter is built and stored back into gridParameter, so createUTFGrid queries
        // with it too. This requires the default parameter to have at least one layer with at
        // least one sub-layer.
        if (queryParameterSet == null) {
            queryParameterSet = new QueryParameterSet();
            String queryLayerName = defaultMapParameter.layers.get(0).subLayers
                    .get(0).name;
            QueryParameter queryParam = new QueryParameter();
            queryParam.name = queryLayerName;
            QueryParameter queryParams[] = {queryParam};
            queryParameterSet.queryParams = queryParams;
            gridParameter.setQueryParameterSet(queryParameterSet);
        } else {
            // A non-empty attributeFilter on the first query makes the grid depend on that filter,
            // so caching is switched off for both reading and writing.
            if (!StringUtils.isEmpty(queryParameterSet.queryParams[0].attributeFilter)) {
                useCache = false;
            }
        }
        UTFGridTileInfo cachedData = null;
        if (useCache) {
            // Caching requested without an initialized UTFGrid cache is reported as
            // IllegalStateException, logged at debug level before it is thrown.
            if (utfGridTileCache == null) {
                IllegalStateException e = new IllegalStateException("UTFGrid tile cache is not initialized");
                MapImpl.logger.debug("MapImpl.initUTFGridTileCache: exception", e);
                throw e;
            }
            cachedData = utfGridTileCache.getUTFGridCache(gridParameter);
            if (cachedData != null && cachedData.tileData != null) {
                // A fresh hit is returned at once; an expired hit stays in cachedData as a
                // fallback.
                if (!isCacheExpired(cachedData.createTime)) {
                    return cachedData.tileData;
                }
            }
        }

        String queryLayerName = queryParameterSet.queryParams[0].name;
        UTFGridResult result = null;
        // The queried layer is searched for by name among the UGC layers under the first layer's
        // sub-layers; a missing layer, or one hidden at the requested scale, produces an empty
        // result without any query.
        UGCMapLayer ugcLayer = findUGCLayer(defaultMapParameter.layers.get(0).subLayers.getLayers(), queryLayerName);
        if (!isLayerVisibleAtScale(ugcLayer, gridParameter)) {
            result = new UTFGridResult();
        } else {
            result = createUTFGrid(gridParameter);
        }

        if (useCache) {
            // createUTFGrid returns null when the spatial query gives no result; in that case a
            // stale cached grid is served if one exists, otherwise null is returned.
            if (result == null) {
                if (cachedData != null && cachedData.tileData != null) {
                    return cachedData.tileData;
                }
            } else if (!isCacheReadOnly) {
                utfGridTileCache.cacheUTFGrid(gridParameter, result);
            }
        }
        return result;
    }

    // A registered generator takes priority and is used even when mapProvider is null; otherwise
    // the provider is required and its default is copied. Being public, this lets callers bypass
    // the memo that getDefaultMapParameter keeps.
    public MapParameter getDefaultMapParameterNoCache(MapProvider mapProvider, String mapName) throws MapException {
        DefaultMapParameterGenerator generator = defaultMapParameterGenerators.get(mapName);
        if (generator != null) {
            return generator.generator();
        }
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        MapParameter mapParameter = mapProvider.getDefaultMapParameter(mapName);
        if (mapParameter != null) {
            return new MapParameter(mapParameter);
        }
        return mapParameter;
    }

    @Override
    public void dispose() {
        // Plain dispose leaves the context's providers alone and releases only the three caches
        // and the locally loaded providers.
        dispose(false);
    }

    public void dispose(boolean disposeAspect) {
        if (imageTileCache != null) {
            imageTileCache.dispose();
        }
        if (vectorTileCache != null) {
            vectorTileCache.dispose();
        }
        if (utfGridTileCache != null) {
            utfGridTileCache.dispose();
        }
        // Locally loaded providers are disposed in both modes; in component mode this list stays
        // empty unless the MapContext constructor was used.
        disposeProviders(providers);
        // With disposeAspect set, every provider the ComponentContext currently holds is disposed
        // as well.
        if (disposeAspect && componentContext != null) {
            final List<MapProvider> providers = componentContext.getProviders(MapProvider.class);
            disposeProviders(providers);
        }
    }

    private void disposeProviders(List<MapProvider> providers) {
        for (MapProvider mapProvider : providers) {
            if (mapProvider instanceof Disposable) {
                // Each failure is logged and skipped, so the remaining providers are still
                // disposed.
                try {
                    ((Disposable) mapProvider).dispose();
                } catch (Exception e) {
                    MapImpl.logger.warn(e.getMessage(), e.getCause());
                }
            }
        }
    }

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // No caches are injected here, so each cache enabled in the config is created from that
        // config.
        setComponentContext(componentContext, null, null, null);
    }

    protected void setComponentContext(ComponentContext componentContext, ImageTileCache<TileSourceInfo> imageTileCache,
                                       UTFGridTileCache<TileSourceInfo> utfGridTileCache,
                                       VectorTileCache<TileSourceInfo> vectorTileCache) {
        // A null context is rejected by Validate.notNull before any field is written.
        Validate.notNull(componentContext);
        this.componentContext = componentContext;
        MapConfig config = getMapConfig();
        // The expiry in minutes is read once here; later changes to the config are not picked up
        // until the context is set again.
        cacheExpired = config.getExpired();
        // Each cache is assigned only when its config flag is on: an injected instance is used as
        // it is, otherwise a default one is built. When the flag is off, a cache set earlier stays
        // in place.
        if (config.isUseCache()) {
            if (imageTileCache != null) {
                this.imageTileCache = imageTileCache;
            } else {
                initImageTileCache();
            }
        }
        if (config.isUseUTFGridCache()) {
            if (utfGridTileCache != null) {
                this.utfGridTileCache = utfGridTileCache;
            } else {
                initUTFGridTileCache();
            }
        }
        if (config.isUseVectorTileCache()) {
            if (vectorTileCache != null) {
                this.vectorTileCache = vectorTileCache;
            } else {
                initVectorTileCache();
            }
        }
        // Generators are rebuilt from scratch on every context change. They are registered only
        // when an image tile cache exists, so without one every default parameter comes straight
        // from the provider.
        defaultMapParameterGenerators.clear();
        CacheConfig[] cacheConfigs = config.getCacheConfigs();
        if (cacheConfigs != null && this.imageTileCache != null) {
            IterableUtil.iterate(cacheConfigs, new IterableUtil.Visitor<CacheConfig>() {
                @Override
                public boolean visit(CacheConfig o) {
                    // Each cache config turns its map's default parameter into one whose visible
                    // scales include the configured scales; a later config with the same map name
                    // replaces the generator of an earlier one.
                    DefaultMapParameterGenerator gen = new CachedGenerator(
                            o.mapName, o.scales);
                    defaultMapParameterGenerators.put(o.mapName, gen);
                    return false;
                }
            });
        }
    }


    @Override
    public TilesetInfo[] getTilesetInfos(String mapName) {
        // Tileset information comes from two places, the image tile cache if present and the
        // provider if it implements TilesetInfoAttainable.
        TilesetInfo[] infosFromCache = imageTileCache == null ? new TilesetInfo[0] : imageTileCache.getTilesetInfos(mapName);
        TilesetInfo[] infosFromMapProvider = new TilesetInfo[0];
        // An unknown map name gives a null provider, which contributes nothing.
        MapProvider mapProvider = getProvider(mapName);

        if (mapProvider instanceof TilesetInfoAttainable) {
            infosFromMapProvider = ((TilesetInfoAttainable) mapProvider).getTilesetInfos(mapName);
        }
        // When one side is empty, the other is returned unmerged; merging happens only when both
        // have entries.
        if (ArrayUtils.isEmpty(infosFromCache)) {
            return infosFromMapProvider;
        }
        if (ArrayUtils.isEmpty(infosFromMapProvider)) {
            return infosFromCache;
        }
        return mergeTilesetInfos(infosFromMapProvider, infosFromCache);
    }

    /**
     * <p>合并地图提供的切片集信息与缓存中的切片集信息，元数据相互兼容的切片集会合并为一个。</p>
     *
     * @param infosFromMapProvider 地图提供的TilesetInfo
     * @param infosFromCache       地图的缓存获取的TilesetInfo
     * @return 合并后的TilesetInfo
     */
    TilesetInfo[] mergeTilesetInfos(TilesetInfo[] infosFromMapProvider, TilesetInfo[] infosFromCache) {
        // Provider entries come first, so when a provider tileset and a cache tileset are
        // compatible, the provider's object is the one kept and it absorbs the other's scales,
        // resolutions and bounds.
        List<TilesetInfo> resultTilesetInfo = Lists.newArrayList();
        List<TilesetInfo> tilesetInfoListTmp = Lists.newArrayList();
        tilesetInfoListTmp.addAll(Lists.newArrayList(infosFromMapProvider));
        tilesetInfoListTmp.addAll(Lists.newArrayList(infosFromCache));

        for (int i = 0; i < tilesetInfoListTmp.size(); i++) {
            TilesetInfo tilesetInfo = tilesetInfoListTmp.get(i);
            // An entry already covered by a kept compatible tileset is dropped, because its
            // metadata was appended when that tileset was kept.
            if (containsCompatibleTileset(resultTilesetInfo, tilesetInfo)) {
                continue;
            }
            // Scans forward only and appends the metadata of every later compatible entry into
            // this one, changing its MetaData object in place. Example: with provider A and cache
            // entries B and C, where only A and C are compatible, A absorbs C's scale
            // denominators, resolutions and bounds before it is kept.
            for (int j = i + 1; j < tilesetInfoListTmp.size(); j++) {
                TilesetInfo tilesetInfo2 = tilesetInfoListTmp.get(j);
                if (tilesetInfo.metaData.isCompatible(tilesetInfo2.metaData)) {
                    MetaData metaData = tilesetInfo2.metaData;
                    tilesetInfo.metaData.appendMetaData(metaData.scaleDenominators, metaData.resolutions,
                            metaData.bounds);
                }
            }
            resultTilesetInfo.add(tilesetInfo);
        }
        return resultTilesetInfo.toArray(new TilesetInfo[resultTilesetInfo.size()]);
    }

    // Linear scan asking each kept tileset whether it is compatible with the candidate; the call
    // runs in the same direction as the one used when appending.
    private boolean containsCompatibleTileset(List<TilesetInfo> tilesetInfoList, TilesetInfo tilesetInfo) {
        for (int i = 0; i < tilesetInfoList.size(); i++) {
            if (tilesetInfoList.get(i).metaData.isCompatible(tilesetInfo.metaData)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        return provider.getVectorStyle(mapName, layerNames, type);
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) throws MapException {
        MapProvider provider = getProvider(vectorStyleParameter.mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, vectorStyleParameter.mapName);
            throw new MapException(errMsg);
        }
        return provider.getVectorStyle(vectorStyleParameter);
    }

    @Override
    public void updateVectorStyle(String mapName, String vectorLayerIndex, VectorStyleType vectorStyleType, String vectorStyle) {
        MapProvider provider = getProvider(mapName);
        // Only a TiledVectorProvider accepts style updates; an unknown name or any other provider
        // raises NotSupportedException with a localized message.
        if (provider instanceof TiledVectorProvider) {
            ((TiledVectorProvider) provider).updateVectorStyle(vectorLayerIndex, vectorStyleType, vectorStyle);
        } else {
            throw new NotSupportedException(resourceManager.getMessage("MapImpl.updateVectorStyle.unsupported"));
        }
    }

    @Override
    public String[] listMVTSprites(String mapName) {
        MapProvider provider = getProvider(mapName);
        if (provider instanceof SpritesSupportedProvider) {
            // Sprites are resolved against the provider's own default parameter, bypassing
            // generators and the memo; the two sprite methods below do the same.
            MapParameter defaultMapParameter = provider.getDefaultMapParameter(mapName);
            return ((SpritesSupportedProvider) provider).listMVTSprites(defaultMapParameter);
        } else {
            throw new NotSupportedException();
        }
    }

    @Override
    public String getMVTSpriteJson(String mapName, String name) {
        MapProvider provider = getProvider(mapName);
        if (provider instanceof SpritesSupportedProvider) {
            MapParameter defaultMapParameter = provider.getDefaultMapParameter(mapName);
            return ((SpritesSupportedProvider) provider).getMVTSpriteJson(defaultMapParameter, name);
        } else {
            throw new NotSupportedException();
        }
    }

    @Override
    public byte[] getMVTSpriteResource(String mapName, String name) {
        MapProvider provider = getProvider(mapName);
        if (provider instanceof SpritesSupportedProvider) {
            MapParameter defaultMapParameter = provider.getDefaultMapParameter(mapName);
            return ((SpritesSupportedProvider) provider).getMVTSpriteResource(defaultMapParameter, name);
        } else {
            throw new NotSupportedException();
        }
    }

    @Override
    public byte[] getMVTFonts(String mapName, String fontstack, String filename) {
        MapProvider provider = getProvider(mapName);
        if (provider instanceof SDFFontsSupportedProvider) {
            // Fonts need no map parameter; only the font stack and file name are passed on.
            return ((SDFFontsSupportedProvider) provider).getSDFFonts(fontstack, filename);
        } else {
            throw new NotSupportedException();
        }
    }

    @Override
    public boolean updateMap(MapParameter mapParameter) throws MapException {
        checkParameter(mapParameter, this.mapParameterName);
        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        return provider.updateMap(mapParameter);
    }

    @Override
    public Rectangle2D getProjectionExtent(String mapName) {
        MapProvider provider = getProvider(mapName);
        // An unknown map name or a provider without ProjectionExtent both raise
        // NotSupportedException.
        if (provider instanceof ProjectionExtent) {
            return ((ProjectionExtent) provider).getProjectionExtent(mapName);
        } else {
            throw new NotSupportedException();
        }
    }

    // Direct render by the provider, used when the tile path does not apply.
    private MapImage doGetMapImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        return mapProvider.getMapImage(mapParameter, outputOption);
    }

    // Also the source of every tile that TileOperator renders on a cache miss, reached through
    // getTileImageFromMap.
    private MapImage doGetTileImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        MapProvider mapProvider = getProvider(mapParameter.name);
        if (mapProvider == null) {
            String errMsg = resourceManager.getMessage(mapProviderNullKey, mapParameter.name);
            throw new MapException(errMsg);
        }
        return mapProvider.getTileImage(mapParameter, outputOption);
    }

    // Null check for any argument, plus geometry rules for a Rectangle2D: identical leftBottom and
    // rightTop corners, or a width or height that is not positive, throw IllegalArgumentException.
    // Example: bounds from (0, 0) to (10, 0) have height 0 and are rejected.
    private void checkParameter(Object parameter, String parameterName) {
        if (parameter == null) {
            String message = resourceManager.getMessage("MapImpl.parameter.null", parameterName);
            throw new IllegalArgumentException(message);
        }
        if (parameter instanceof Rectangle2D) {
            Rectangle2D bounds = (Rectangle2D) parameter;
            if (bounds.leftBottom != null) {
                // A rectangle whose corners coincide gets its own message key before the width and
                // height test.
                if (bounds.leftBottom.equals(bounds.rightTop)) {
                    throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.bounds.unvalid",
                            parameterName));
                }
            }
            if (bounds.width() <= 0 || bounds.height() <= 0) {
                throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.bounds.invalid",
                        parameterName));
            }
        }
    }

    private long getCacheExpired() {
        return cacheExpired;
    }

    // cacheExpired is in minutes, and 0 means entries never expire. With 30, an entry created
    // 1,800,000 ms or more ago counts as expired, since 30 * 60 * 1000 = 1,800,000.
    private boolean isCacheExpired(long cacheCreated) {
        long expired = getCacheExpired();
        if (expired == 0) {
            return false;
        } else {
            long min60 = 60 * 1000L;
            return (System.currentTimeMillis() - cacheCreated) >= (expired * min60);
        }
    }

    // Without a configured tile source an SMTiles source is used. An SMTiles source with a blank
    // output path is pointed at the sqlite folder below the output path, changing the config's
    // object in place.
    private void initImageTileCache() {
        MapConfig mapConfig = getMapConfig();
        ImageTileCacheFactory factory = new DefaultImageTileCacheFactory();
        TileSourceInfo tileCacheConfig = mapConfig.getTileCacheConfig();
        if (tileCacheConfig == null) {
            // default to SMTiles
            tileCacheConfig = new SMTilesTileSourceInfo();
        }
        if (tileCacheConfig instanceof SMTilesTileSourceInfo) {
            SMTilesTileSourceInfo smTilesTileSourceInfo = (SMTilesTileSourceInfo) tileCacheConfig;
            if (StringUtils.isBlank(smTilesTileSourceInfo.getOutputPath())) {
                smTilesTileSourceInfo.setOutputPath(getSqliteOutputPath());
            }
        }
        imageTileCache = factory.newInstance(tileCacheConfig);
    }

    // Same pattern as initImageTileCache, defaulting to an SVTiles source.
    private void initVectorTileCache() {
        MapConfig mapConfig = getMapConfig();
        VectorTileCacheFactory factory = new DefaultVectorTileCacheFactory();
        TileSourceInfo tileCacheConfig = mapConfig.getVectorTileCacheConfig();
        if (tileCacheConfig == null) {
            //default to SVTiles
            tileCacheConfig = new SVTilesTileSourceInfo();
        }
        if (tileCacheConfig instanceof SVTilesTileSourceInfo) {
            SVTilesTileSourceInfo svTilesTileSourceInfo = (SVTilesTileSourceInfo) tileCacheConfig;
            if (StringUtils.isBlank(svTilesTileSourceInfo.getOutputPath())) {
                svTilesTileSourceInfo.setOutputPath(getSqliteOutputPath());
            }
        }
        vectorTileCache = factory.newInstance(tileCacheConfig);
    }

    // Same pattern again, defaulting to a UTFGridTileSourceInfo.
    private void initUTFGridTileCache() {
        MapConfig config = getMapConfig();
        UTFGridTileCacheFactory factory = new DefaultUTFGridTileCacheFactory();
        TileSourceInfo info = config.getUtfGridCacheConfig();
        if (info == null) {
            info = new UTFGridTileSourceInfo();
        }
        if (info instanceof UTFGridTileSourceInfo) {
            UTFGridTileSourceInfo gridTileInfo = (UTFGridTileSourceInfo) info;
            if (StringUtils.isBlank(gridTileInfo.getOutputPath())) {
                gridTileInfo.setOutputPath(getSqliteOutputPath());
            }
        }
        utfGridTileCache = factory.newInstance(info);
    }

    // These package-private setters replace a cache directly, without checking the config flags or
    // rebuilding the generators.
    void setVectorTileCache(VectorTileCache<TileSourceInfo> vectorTileCache) {
        this.vectorTileCache = vectorTileCache;
    }

    void setImageTileCache(ImageTileCache<TileSourceInfo> imageTileCache) {
        this.imageTileCache = imageTileCache;
    }

    void setUTFGridTileCache(UTFGridTileCache<TileSourceInfo> utfGridTileCache) {
        this.utfGridTileCache = utfGridTileCache;
    }

    // Example: an output path of "/srv/out" gives "/srv/out", then File.separator, then "sqlite/";
    // an empty path falls back to Tool.getOutputPath("output").
    private String getSqliteOutputPath() {
        String path = getMapConfig().getOutputPath();
        if (StringUtils.isEmpty(path)) {
            path = Tool.getOutputPath("output");
        }
        return path + File.separator + "sqlite/";
    }

    // Looked up on every call rather than stored: the ComponentContext's MapConfig comes first,
    // then the MapContext's, and a default config with all caches off is used whenever the chosen
    // source gives null or neither context is set.
    private MapConfig getMapConfig() {
        MapConfig result = null;
        if (componentContext != null) {
            result = componentContext.getConfig(MapConfig.class);
        } else if (mapContext != null) {
            result = mapContext.getConfig();
        } else {
            result = createDefaultMapConfig();
        }
        if (result == null) {
            result = createDefaultMapConfig();
        }
        return result;
    }

    // The empty output path here makes getSqliteOutputPath fall back to Tool.getOutputPath.
    private MapConfig createDefaultMapConfig() {
        MapConfig config = new MapConfig();
        config.setOutputPath("");
        config.setUseCache(false);
        config.setUseVectorTileCache(false);
        config.setUseUTFGridCache(false);
        return config;
    }

    // MapContext mode returns a copy of the names loaded at construction. Component mode clears
    // and refills the shared mapNames list from the context's current providers while holding its
    // lock, skipping null names and duplicates, then returns a copy. With neither context set, the
    // result is empty.
    private List<String> collectMapNames() {
        List<String> mapNamesList = new ArrayList<String>();
        if (mapContext != null) {
            mapNamesList.addAll(mapNames);
        } else if (componentContext != null) {
            synchronized (mapNames) {
                mapNames.clear();
                List<MapProvider> currProviders = componentContext.getProviders(MapProvider.class);
                for (int i = 0; i < currProviders.size(); i++) {
                    MapProvider mapProvider = currProviders.get(i);
                    if (mapProvider != null) {
                        List<String> names = mapProvider.getNames();
                        if (names != null) {
                            for (String name : names) {
                                if (!mapNames.contains(name) && name != null) {
                                    mapNames.add(name);
                                }
                            }
                        }
                    }
                }
                mapNamesList.addAll(mapNames);
            }
        }
        return mapNamesList;
    }

    private void initProviders() {
        // The match ignores case, so "TRUE" and "true" both enable clustering; any other value, or
        // none, disables it.
        clustering = "true".equalsIgnoreCase(mapContext.getProperty("clustering"));
        if (!clustering) {
            // The MapContext's list is used directly. Names are appended provider by provider
            // without removing duplicates, so a name served by two providers appears twice.
            providers = mapContext.getProviders();
            for (int i = 0; i < providers.size(); i++) {
                MapProvider mapProvider = providers.get(i);
                mapNames.addAll(mapProvider.getNames());
            }
        }
    }

    // Chooses among several providers that serve the same map name by picking one of the matches
    // at random; returns null when none match.
    private MapProvider selectProvider(List<MapProvider> providers, String key) {
        MapProvider retProvider = null;
        List<MapProvider> matchedProviders = findProviders(providers, key);
        if (matchedProviders.size() > 0) {
            // Example: with three matches and a random value of -7, the absolute value 7 modulo 3
            // selects index 1.
            retProvider = matchedProviders.get(Math.abs(Tool.getRandom()) % matchedProviders.size());
        }
        return retProvider;
    }

    // Matching uses exact, case-sensitive equals on every name a provider reports; null names
    // never match.
    private List<MapProvider> findProviders(List<MapProvider> providers, String key) {
        List<MapProvider> matchedProviders = new ArrayList<MapProvider>();
        for (int i = 0; i < providers.size(); i++) {
            MapProvider mapProvider = providers.get(i);

            for (String name : mapProvider.getNames()) {
                if (name != null && name.equals(key)) {
                    matchedProviders.add(mapProvider);
                }
            }
        }
        return matchedProviders;
    }

    // Local mode picks at random among matching local providers; component mode leaves the choice
    // to the context, filtered by a MapNameSelector for the requested name.
    protected MapProvider getProvider(String mapName) {
        MapProvider mapProvider = null;
        if (componentContext == null) {
            mapProvider = selectProvider(providers, mapName);
        } else {
            MapNameSelector selector = new MapNameSelector(mapName);
            List selectors = new ArrayList();
            selectors.add(selector);
            mapProvider = componentContext.getProvider(MapProvider.class, selectors);
        }
        return mapProvider;
    }

    // Resolves in exactly the same way as getProvider; the query methods call this one.
    protected MapProvider getQueryProvider(String mapName) {
        MapProvider mapProvider = null;
        if (componentContext == null) {
            mapProvider = selectProvider(providers, mapName);
        } else {
            MapNameSelector selector = new MapNameSelector(mapName);
            List selectors = new ArrayList();
            selectors.add(selector);
            mapProvider = componentContext.getProvider(MapProvider.class, selectors);
        }
        return mapProvider;
    }

    // Failures are logged and not rethrown, so clearCache still reaches the providers' own clear
    // calls.
    private void clearComponentCache(String mapName, Rectangle2D bounds) {
        try {
            if (imageTileCache != null) {
                imageTileCache.clear(mapName, bounds);
            }
        } catch (Exception e) {
            logger.error(resourceManager.getMessage("MapImpl.clearComponentCache.clearMBTiles.failed") + e.getMessage());
        }
    }

    @Override
    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) throws MapException {
        // A parameter that is a Rectangle2D would also have its bounds checked, but here only null
        // is tested.
        checkParameter(vectorTileParameter, "vectorTileParameter");
        MapProvider provider = getProvider(vectorTileParameter.name);
        // Providers that produce MVT tiles themselves answer directly, with no component caching.
        if ((provider instanceof TiledVectorProvider)) {
            return ((TiledVectorProvider) provider).getMVTTile(vectorTileParameter);
        }
        // Otherwise the caller's parameter is switched to MVTTile and served through
        // getVectorTile, and a null tile is reported as an empty byte array.
        vectorTileParameter.tileType = TileType.MVTTile;
        VectorTileData tile = getVectorTile(vectorTileParameter);
        return tile != null ? tile.tileData : ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    @Override
    public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) throws MapException {

        checkParameter(vectorTileParameter, "vectorTileParameter");
        VectorTileData tileData = null;
        MapProvider provider = getProvider(vectorTileParameter.name);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, vectorTileParameter.name);
            throw new MapException(errMsg);
        }
        // Read-only mode still reads the cache; only writes are skipped.
        boolean needCache = isVectorCacheUsable(vectorTileParameter);
        boolean isCacheReadOnly = getMapConfig().isCacheReadOnly();

        if (needCache) {
            if (vectorTileCache == null) {
                IllegalStateException e = new IllegalStateException("vector tile cache is not initialized");
                logger.debug("MapImpl.initVectorTileCache: exception", e);
                throw e;
            }
            VectorTileInfo cachedData = vectorTileCache.getVectorCache(vectorTileParameter);
            if (cachedData != null && cachedData.tileData != null) {
                // Kept even when expired, so it can be returned if generation yields nothing.
                tileData = cachedData.tileData;
                if (!isCacheExpired(cachedData.createTime)) {
                    return tileData;
                }
            }
        }

        // VectorTileGeneratorFactory picks the generator from the parameter and the provider;
        // generation runs on every miss or expired hit.
        VectorTileData newData = VectorTileGeneratorFactory.newInstance(vectorTileParameter, provider).generate();

        if (newData == null && tileData != null) {
            return tileData;
        }
        // Fresh data is written whenever caching applies and the cache is writable, replacing any
        // expired entry.
        if (needCache && !isCacheReadOnly) {
            vectorTileCache.cacheVector(vectorTileParameter, newData);
        }
        return newData;
    }

    // Checked in order: the request and the config must both enable vector caching, the request's
    // coordinate system must equal the default parameter's, and the cache must support the tile
    // type. The cache is then usable if it has no metadata for the request yet, or if its stored
    // original point equals the request's origin point.
    private boolean isVectorCacheUsable(VectorTileParameter vectorTileParameter) throws MapException {
        if (!vectorTileParameter.cacheEnabled) {
            return false;
        }
        if (!getMapConfig().isUseVectorTileCache()) {
            return false;
        }
        //不支持切换坐标系
        MapParameter defaultMapParameter = getDefaultMapParameter(vectorTileParameter.name);
        // Equality uses PrjCoordSys.equals, so a request in another coordinate system skips the
        // cache for both reading and writing.
        if (!defaultMapParameter.prjCoordSys.equals(vectorTileParameter.prjCoordSys)) {
            return false;
        }
        if (!vectorTileCache.support(vectorTileParameter.tileType)) {
            return false;
        }
        if (vectorTileCache.getMetaData(vectorTileParameter) == null) {
            return true;
        }
        if (vectorTileCache.getMetaData(vectorTileParameter).originalPoint != null
                && vectorTileCache.getMetaData(vectorTileParameter).originalPoint
                .equals(vectorTileParameter.originPoint)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean support(String mapName, MapCapability mapCapability) {
        // Unknown maps support nothing. Several capabilities are decided here rather than by the
        // provider: VectorTile holds wherever spatial queries do, UTFGrid depends only on spatial
        // query support, Cache holds if component caching is on, and CacheReadOnly depends only on
        // the config.
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            return false;
        }
        if (MapCapability.VectorTile.equals(mapCapability)) {
            return provider.support(mapName, MapCapability.SpatialQuery) || provider.support(mapName, mapCapability);
        }
        if (MapCapability.UTFGrid.equals(mapCapability)) {
            return provider.support(mapName, MapCapability.SpatialQuery);
        }

        if (MapCapability.Cache.equals(mapCapability)) {
            return getMapConfig().isUseCache() || provider.support(mapName, mapCapability);
        }
        if (MapCapability.KeywordsQuery.equals(mapCapability)) {
            // KeywordsQuery additionally needs the provider to implement KeywordsQueryable, and
            // even then the provider is still asked.
            if (!(provider instanceof KeywordsQueryable)) {
                return false;
            }
        }
        if (MapCapability.CacheReadOnly.equals(mapCapability)) {
            return getMapConfig().isUseCache() && getMapConfig().isCacheReadOnly();
        }
        return provider.support(mapName, mapCapability);
    }

    @Override
    public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet queryParameterSet) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            String errMsg = resourceManager.getMessage(this.mapProviderNullKey, mapName);
            throw new MapException(errMsg);
        }
        if (provider instanceof KeywordsQueryable) {
            return ((KeywordsQueryable) provider).queryByKeywords(mapName, queryParameterSet);
        }
        // Reached only for providers that do not implement KeywordsQueryable.
        throw new NotSupportedException();
    }

    // Produces a new default MapParameter on each call; the instances live in
    // defaultMapParameterGenerators, keyed by map name.
    private interface DefaultMapParameterGenerator {
        MapParameter generator() throws MapException;
    }

    // Looks the provider up again on every call and returns a copy of its default, or null when it
    // has none.
    private class DefaultGenerator implements DefaultMapParameterGenerator {
        private String mapName;

        public DefaultGenerator(String mapName) {
            this.mapName = mapName;
        }

        @Override
        public MapParameter generator() throws MapException {
            MapProvider mapProvider = getProvider(this.mapName);
            if (mapProvider == null) {
                String errMsg = resourceManager.getMessage(mapProviderNullKey, mapName);
                throw new MapException(errMsg);
            }
            MapParameter mapParameter = mapProvider.getDefaultMapParameter(this.mapName);
            if (mapParameter != null) {
                return new MapParameter(mapParameter);
            }
            return mapParameter;
        }
    }

    // Extends the provider's default parameter with the scales from one cache config.
    private class CachedGenerator extends DefaultGenerator {
        private double[] scales;

        public CachedGenerator(String name, double[] scales) {
            super(name);
            // A private sorted copy, so later changes to the config's array do not affect it.
            this.scales = Arrays.copyOf(scales, scales.length);
            Arrays.sort(this.scales);
        }

        @Override
        public MapParameter generator() throws MapException {
            MapParameter mapParameter = super.generator();
            // When visible scales are off, they are switched on and set to exactly the configured
            // scales.
            if (!mapParameter.visibleScalesEnabled) {
                mapParameter.visibleScalesEnabled = true;
                mapParameter.visibleScales = Arrays.copyOf(scales, scales.length);
            } else {
                // Otherwise the existing and the configured scales are merged without duplicates
                // and sorted in ascending order. Example: existing {0.001, 0.004} and configured
                // {0.002, 0.004} give {0.001, 0.002, 0.004}.
                Set<Double> sSet = new HashSet<Double>();
                for (int i = 0; mapParameter.visibleScales != null && i < mapParameter.visibleScales.length; i++) {
                    sSet.add(mapParameter.visibleScales[i]);
                }
                for (int i = 0; i < scales.length; i++) {
                    sSet.add(scales[i]);
                }

                List<Double> sList = new ArrayList<Double>(sSet);
                Collections.sort(sList);

                double[] visibleScales = new double[sList.size()];
                for (int i = 0; i < visibleScales.length; i++) {
                    visibleScales[i] = sList.get(i);
                }
                mapParameter.visibleScales = visibleScales;
            }
            return mapParameter;
        }

    }

    private boolean isCacheUsable(MapParameter mapParameter) {
        // A cache that reports itself unavailable sends every request to the provider.
        if (imageTileCache == null || !imageTileCache.isAvailable()) {
            return false;
        }
        return getMapConfig().isUseCache() && mapParameter.returnImage && mapParameter.cacheEnabled;
    }

    // Chooses the tile size for the operator: a tileset whose tile width and height equal the
    // viewer's size wins, otherwise the first tileset's size is used, and with no tilesets the
    // operator keeps 256 by 256. Example: a 512 by 512 viewer with tilesets of 256 and 512 pixels
    // uses 512.
    private TileOperator createTileOperator(MapParameter mapParameter) {
        TileOperator tileOperator = new TileOperator();
        TilesetInfo[] tilesetInfos = getTilesetInfos(mapParameter.name);
        if (ArrayUtils.isEmpty(tilesetInfos)) {
            return tileOperator;
        }
        for (TilesetInfo info : tilesetInfos) {
            if (info.metaData != null) {
                if (info.metaData.tileWidth == mapParameter.viewer.getWidth()
                        && info.metaData.tileHeight == mapParameter.viewer.getHeight()) {
                    tileOperator.tilePixWidth = info.metaData.tileWidth;
                    tileOperator.tilePixHeight = info.metaData.tileHeight;
                    return tileOperator;
                }
            }
        }
        // The first tileset is the fallback; if its metadata is null, the 256-pixel defaults stay.
        TilesetInfo info = tilesetInfos[0];
        if (info.metaData != null) {
            tileOperator.tilePixWidth = info.metaData.tileWidth;
            tileOperator.tilePixHeight = info.metaData.tileHeight;
        }
        return tileOperator;
    }

    // Builds an image for any view from fixed-size tiles aligned to a tile origin. Each tile is
    // read from or written to the enclosing image tile cache, using the enclosing instance's
    // default parameters and provider.
    class TileOperator {
        /**
         * Tile size in pixels, set by createTileOperator from matching tileset metadata.
         */
        public int tilePixWidth = 256;
        public int tilePixHeight = 256;
        public int defaultDPI = 96;
        private String outputPath = "./";

        public TileOperator() {
        }

        public String getOutputPath() {
            // The trailing slash is appended to the field itself, so later calls return the same
            // value; a null or empty path is returned unchanged.
            if (outputPath != null && outputPath.length() > 0 && !outputPath.endsWith("/")) {
                outputPath += "/";
            }
            return outputPath;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        public MapImage takeImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
            MapImpl.logger.debug("MapImpl.TileOp: enter takeImage");
            MapImage retMapImage = new MapImage();
            String mapName = mapParameter.name;
            MapParameter defaultMapParameter = null;
            // A lookup failure is only logged, which leaves defaultMapParameter null for rectify.
            try {
                defaultMapParameter = getDefaultMapParameter(mapName);
            } catch (MapException e) {
                MapImpl.logger.warn(e.getMessage(), e.getCause());
            }
            mapParameter.rectify(defaultMapParameter, mapParameter.rectifyType);
            // The returned mapParam is a copy made after rectification, so it reflects the final
            // view.
            retMapImage.mapParam = new MapParameter(mapParameter);
            // Callers that only want the rectified parameters get them without any tile work.
            if (!mapParameter.returnImage) {
                return retMapImage;
            }

            retMapImage.mapParam.returnType = ReturnType.BINARY;

            // Map units per pixel along x: viewBounds 2560 units wide on a 256-pixel viewer give
            // 10.
            double resolution = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
            retMapImage.imageData = renderTile(mapParameter, resolution, outputOption);
            retMapImage.lastModified = System.currentTimeMillis();
            retMapImage.imageUrl = null;
            return retMapImage;
        }

        private byte[] renderTile(MapParameter mapParameter, double resolution, ImageOutputOption outputOption)
                throws MapException {
            // Only PNG and GIF keep transparency; for any other format the caller's outputOption
            // is set to opaque.
            if (!(outputOption.format == (OutputFormat.PNG)) && !(outputOption.format == (OutputFormat.GIF))) {
                outputOption.transparent = false;
            }
            String mapName = mapParameter.name;
            BufferedImage bufImage = null;
            int displayPixWidth = mapParameter.viewer.getWidth();
            int displayPixHeight = mapParameter.viewer.getHeight();
            int picWidth = displayPixWidth;
            int picHeight = displayPixHeight;
            Rectangle2D mapBounds = mapParameter.bounds;
            // 切片起算点优先取自瓦片缓存，否则为地图的左上角点。
            Point2D origin = getTileOrigin(mapParameter, outputOption);
            // A view that does not overlap the map bounds at all gets a blank image of the
            // viewer's size.
            if ((mapParameter.viewBounds.getRight() < mapBounds.getLeft())
                    || (mapParameter.viewBounds.getLeft() > mapBounds.getRight())
                    || (mapParameter.viewBounds.getTop() < mapBounds.getBottom())
                    || (mapParameter.viewBounds.getBottom() > mapBounds.getTop())) {
                bufImage = TileTool.getBlankImage(displayPixWidth, displayPixHeight, outputOption.transparent);
                return TileTool.getBytesFromBufferedImage(bufImage, outputOption.format.toString());
            }
            // Map-unit size of one tile, with its height taken equal to its width, so tiles are
            // square in map units. Example: resolution 10 and 256-pixel tiles give 2560.
            double tileMWith = resolution * tilePixWidth;
            double tileMHeight = tileMWith;
            // 获取在原图上取切片的范围
            int left = TileTool.getLeft(mapParameter.viewBounds.getLeft(), origin.x, resolution, tilePixWidth);
            int right = TileTool.getRight(mapParameter.viewBounds.getRight(), origin.x, resolution, tilePixWidth);
            int top = TileTool.getTop(origin.y, mapParameter.viewBounds.getTop(), resolution, tilePixHeight);
            int bottom = TileTool.getBottom(origin.y, mapParameter.viewBounds.getBottom(), resolution, tilePixHeight);

            // 获取原图边框在切片中的位置。
            int left_s = TileTool.getTileIndex(mapBounds.getLeft(), origin.x, tileMWith, tilePixWidth, false);
            int right_s = TileTool.getTileIndex(mapBounds.getRight(), origin.x, tileMWith, tilePixWidth, false);
            int top_s = TileTool.getTileIndex(origin.y, mapBounds.getTop(), tileMHeight, tilePixHeight, false);
            int bottom_s = TileTool.getTileIndex(origin.y, mapBounds.getBottom(), tileMHeight, tilePixHeight, false);

            // An empty tile range gives an empty byte array rather than a blank image.
            if ((right - left) * (bottom - top) <= 0) {
                return new byte[]{};
            }
            // A single tile whose viewer is exactly the tile size at (0, 0) is returned without
            // building a mosaic or cropping.
            if (((right - left) == 1) && (bottom - top) == 1) {
                if (mapParameter.viewer.equals(new Rectangle(0, 0, tilePixWidth, tilePixHeight))) {
                    // 如果是一个标准切片，直接取切片。
                    MapImpl.logger.debug("MapImpl.TileOp: the mapParam of map " + mapParameter.name + " whose viewbounds is "
                            + mapParameter.viewBounds + " just corresponds to a tile ,and x is " + left + ", y is "
                            + top);
                    return getTileBytes(mapName, origin, left, top, resolution, mapParameter, outputOption);
                }
            }
            MapImpl.logger.debug("MapImpl.TileOp: the mapParam of map " + mapParameter.name + " whose viewbounds is "
                    + mapParameter.viewBounds + "  corresponds to multiple tiles");
            BufferedImage tempImage = null;
            // The canvas spans whole tiles; opaque canvases are filled white first, so blank areas
            // appear white.
            if (outputOption.transparent) {
                tempImage = new BufferedImage((right - left) * tilePixWidth, (bottom - top) * tilePixHeight,
                        BufferedImage.TYPE_INT_ARGB);
            } else {
                tempImage = new BufferedImage((right - left) * tilePixWidth, (bottom - top) * tilePixHeight,
                        BufferedImage.TYPE_INT_RGB);
                Graphics g = tempImage.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, (right - left) * tilePixWidth, (bottom - top) * tilePixHeight);
            }
            for (int i = 0, x = left; x < right; i++, x++) {
                for (int j = 0, y = top; y < bottom; j++, y++) {
                    BufferedImage currTileImage = null;
                    // Tiles outside the map's tile index range are drawn blank without being
                    // fetched, and a fetched tile that cannot be decoded is also replaced by a
                    // blank one.
                    if (!((x > right_s) || (x < left_s) || (y < top_s) || (y > bottom_s))) {
                        // 获取单个瓦片
                        byte[] tileData = getTileBytes(mapName, origin, x, y, resolution, mapParameter, outputOption);
                        currTileImage = TileTool.getBufferedImageFromBytes(tileData);
                        if (currTileImage == null) {
                            currTileImage = TileTool.getBlankImage(tilePixWidth, tilePixHeight, outputOption.transparent);
                        }
                    } else {
                        currTileImage = TileTool.getBlankImage(tilePixWidth, tilePixHeight, outputOption.transparent);
                    }
                    // i and j are the canvas positions, while x and y are the tile indices that
                    // belong there.
                    tempImage.getGraphics().drawImage(currTileImage, i * tilePixWidth, j * tilePixHeight, tilePixWidth,
                            tilePixHeight, null);
                }
            }
            // 切割合成小图
            bufImage = TileTool.spiltImage(mapParameter, resolution, picWidth, picHeight, tempImage, true, outputOption.transparent,
                    origin, tilePixWidth, tilePixHeight, outputOption.format);
            return TileTool.getBytesFromBufferedImage(bufImage, outputOption.format.toString());
        }

        private Point2D getTileOrigin(MapParameter mapParameter, ImageOutputOption outputOption) {
            // Throws IllegalStateException when the image tile cache is missing.
            checkTileCache();
            Point2D computedOrigin = imageTileCache.getCompatibleTileOrigin(mapParameter, outputOption);
            if (computedOrigin != null) {
                MapImpl.logger.debug("MapImpl.TileOp: get tile origin of map " + mapParameter.name
                        + " from tilecache ,and the origin is " + computedOrigin);
            } else {
                computedOrigin = new Point2D(mapParameter.bounds.getLeft(), mapParameter.bounds.getTop());
                MapImpl.logger.debug("MapImpl.TileOp: get tile origin of map " + mapParameter.name
                        + " from mapParam ,and the origin is " + computedOrigin);
            }
            return computedOrigin;
        }

        private byte[] getTileImageFromCache(MapParameter mapParam, ImageOutputOption outputOption)
                throws MapException {
            MapImpl.logger.debug("MapImpl.TileOp: enter getTileImageFromCache");
            checkTileCache();
            ImageTileInfo currTileCache = imageTileCache.getImageCache(mapParam, outputOption);
            // A missing, empty or expired entry causes the tile to be rendered by the provider.
            if (!isTileCacheValid(currTileCache)) {
                MapImage mapImageWrapped = null;
                MapImpl.logger.debug("bounds:" + mapParam.bounds + ",viewBounds:" + mapParam.viewBounds
                        + ",not used cache of component.");
                mapImageWrapped = getTileImageFromMap(mapParam, outputOption);
                if (mapImageWrapped != null) {
                    byte[] imageDataBack = mapImageWrapped.imageData;
                    if (ArrayUtils.isNotEmpty(imageDataBack)) {
                        // A tile whose returned parameter carries the "blankImage" marker in
                        // customParams is returned but not cached, and the marker is reset to an
                        // empty string.
                        if (mapImageWrapped.mapParam.customParams.equals("blankImage")) {
                            mapImageWrapped.mapParam.customParams = "";
                        } else if (!getMapConfig().isCacheReadOnly()) {
                            imageTileCache.cacheImage(mapParam, outputOption, imageDataBack);
                        }
                        return imageDataBack;
                    }
                }
            } else {
                MapImpl.logger.debug("bounds:" + mapParam.bounds + ",viewBounds:" + mapParam.viewBounds
                        + ",used the cache of component.");
            }
            // Reached on a valid hit, or when rendering produced nothing; in that case an expired
            // entry's data is still returned, and with no entry the result is null.
            return currTileCache == null ? null : currTileCache.tileData;
        }

        private void checkTileCache() {
            if (imageTileCache == null) {
                IllegalStateException e = new IllegalStateException("tile cache is not initialized");
                MapImpl.logger.debug("MapImpl.TileOp: exception", e);
                throw e;
            }
        }

        /**
         * A valid entry is present, has non-empty tile data and has not expired under
         * cacheExpired.
         */
        private boolean isTileCacheValid(ImageTileInfo currTileCache) {
            if (currTileCache == null) {
                return false;
            }
            // tileData为空时,需要重新生成缓存
            if (ArrayUtils.isEmpty(currTileCache.tileData)) {
                return false;
            }
            return !isCacheExpired(currTileCache.createTime);
        }

        private byte[] getTileBytes(String mapName, Point2D origin, int x, int y, double resolution,
                                    MapParameter mapParameter, ImageOutputOption outputOption)
                throws MapException {
            byte[] result = new byte[0];
            MapParameter defaultMapParameter = null;
            try {
                // An empty map name yields an empty array without any lookup.
                if (mapName.isEmpty()) {
                    return result;
                }
                defaultMapParameter = getDefaultMapParameter(mapName);
            } catch (MapException e) {
                MapImpl.logger.error(e.getMessage(), e);
            }
            // Without a default parameter, whether from a failed lookup or a provider that
            // returned none, the tile is an empty array.
            if (defaultMapParameter == null) {
                return result;
            }

            MapParameter tileMapParameter = createTileParameter(resolution, origin, x, y, mapParameter);
            result = getTileImageFromCache(tileMapParameter, outputOption);
            if (result != null) {
                // The tile's tileversion is copied back to the caller's parameter after each
                // successful fetch, so the last tile fetched determines the final value.
                mapParameter.tileversion = tileMapParameter.tileversion;
            }
            return result;
        }

        /**
         * 从地图获取瓦片图片，获取失败时返回null。
         */
        private MapImage getTileImageFromMap(MapParameter mapParameter, ImageOutputOption outputOption) {
            // Provider errors become null so that one failing tile does not abort the mosaic;
            // getTileImageFromCache then falls back to any stale cached data.
            MapImage result = null;
            try {
                result = doGetTileImage(mapParameter, outputOption);
            } catch (MapException e) {
                MapImpl.logger.warn(e.getMessage(), e.getCause());
            }
            return result;
        }

        protected class TileIndex {
            public int rowIndex;
            public int colIndex;
        }

        /**
         * Request for a single tile: the viewer is set at (0, 0) with the tile's pixel size,
         * viewBounds cover that tile, the parameter is rectified by view bounds, and the result is
         * returned as binary.
         */
        private MapParameter createTileParameter(double resolution, Point2D origin, int x, int y,
                                                 MapParameter mapParameter) {
            MapParameter tileParameter = new MapParameter(mapParameter);
            tileParameter.viewer = new Rectangle(0, 0, tilePixWidth, tilePixHeight);
            tileParameter.viewBounds = createTileBounds(origin, resolution, x, y);
            tileParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
            tileParameter.returnType = ReturnType.BINARY;
            return tileParameter;
        }

        /**
         * Columns grow to the right and rows grow downward from the origin. Example: origin (0,
         * 1000), resolution 10 and 256-pixel tiles give a width of 2560, so tile x=1, y=2 spans
         * left 2560 to right 5120 and top -4120 to bottom -6680.
         */
        private Rectangle2D createTileBounds(Point2D origin, double resolution, int x, int y) {
            double width = resolution * tilePixWidth;
            Rectangle2D tileBounds = new Rectangle2D();
            tileBounds.setLeft(origin.x + x * width);
            tileBounds.setRight(tileBounds.getLeft() + width);
            tileBounds.setTop(origin.y - y * width);
            tileBounds.setBottom(tileBounds.getTop() - width);
            return tileBounds;
        }
    }

    // Depth-first search over UGC layers only, so non-UGC layers and everything beneath them are
    // skipped. Inside a UGC layer, its sub-layers are searched before its own name is compared, so
    // a deeper match wins. Returns null when nothing matches.
    private UGCMapLayer findUGCLayer(List<Layer> layers, String name) {
        UGCMapLayer ugcMapLayer = null;
        boolean found = false;
        for (Layer layer : layers) {
            if (!layer.type.equals(LayerType.UGC)) {
                continue;
            }
            if (layer.subLayers != null) {
                ugcMapLayer = findUGCLayer(layer.subLayers.getLayers(), name);
                if (ugcMapLayer != null) {
                    found = true;
                    break;
                }
            }
            if (layer.name.equals(name)) {
                found = true;
                ugcMapLayer = (UGCMapLayer) layer;
                break;
            }
        }
        return found ? ugcMapLayer : null;
    }

    // A scale limit of zero or below means no limit. Example: maxScale 0.001 hides the layer at
    // scale 0.002, and minScale 0.0001 hides it at 0.00005.
    private boolean isLayerVisibleAtScale(UGCMapLayer ugcLayer, UTFGridParameter gridParameter) {
        if ((ugcLayer == null) || !ugcLayer.visible) {
            return false;
        }
        if (ugcLayer.maxScale > 0 && ugcLayer.maxScale < gridParameter.getScale()) {
            return false;
        }
        if (ugcLayer.minScale > 0 && ugcLayer.minScale > gridParameter.getScale()) {
            return false;
        }
        return true;
    }

    private UTFGridResult createUTFGrid(UTFGridParameter gridParameter) throws MapException {
        String mapName = gridParameter.getMapName();

        int pixWidth = gridParameter.getWidth();
        int pixHeight = gridParameter.getHeight();
        Rectangle2D bounds = gridParameter.getBounds();
        Point2D origin = gridParameter.getOrigin();
        // Without an explicit origin, the grid aligns to the top-left corner of the full bounds.
        if (origin == null) {
            origin = new Point2D(bounds.getLeft(), bounds.getTop());
        }
        Rectangle2D viewBounds = gridParameter.getViewBounds();
        // Map units per pixel: a view 2560 units wide on a 256-pixel grid gives 10.
        double resolution = viewBounds.width() / pixWidth;

        // Column and row of this view relative to the origin, using the view's own size as the
        // tile size.
        int left = TileTool.getTileIndex(viewBounds.getLeft(), origin.x, viewBounds.width(), pixWidth, false);
        int top = TileTool.getTileIndex(origin.y, viewBounds.getTop(), viewBounds.height(), pixHeight, false);

        Geometry queryGeometry = null;
        // With a clip region, only the part of it inside the view is queried; otherwise the whole
        // view rectangle is.
        if (gridParameter.getClipRegion() != null) {
            queryGeometry = GeometryClipper.clip(gridParameter.getClipRegion(), viewBounds).geometry;
        } else {
            queryGeometry = Geometry.fromRect2D(viewBounds);
        }
        // Fewer than three points cannot form an area, so an empty grid is returned without
        // running a query.
        if (queryGeometry.points.length < 3) {
            return new GridShop(pixWidth, pixHeight, origin, gridParameter.getPixCell()).getUTFGridResult(left, top,
                    resolution, new Feature[]{});
        }

        // Intersect query through queryByGeometry, which requires a non-empty query list;
        // getUTFGrid has already filled one in if the parameter had none.
        QueryResult queryResult = queryByGeometry(mapName, queryGeometry, SpatialQueryMode.INTERSECT,
                gridParameter.getQueryParameterSet());
        // A null result is passed up to getUTFGrid, which then serves a stale cached grid if one
        // exists.
        if (queryResult == null) {
            return null;
        }
        Feature[] features = null;
        // Only the first recordset's features are used; with no hits, features stays null and
        // GridShop receives null.
        if (queryResult.totalCount > 0) {
            features = queryResult.recordsets[0].features;
        }

        return new GridShop(pixWidth, pixHeight, origin, gridParameter.getPixCell()).getUTFGridResult(left, top,
                resolution, features);
    }
}
