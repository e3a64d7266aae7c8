/*
 * Connects the map, chart, projection, sprite and vector-tile provider interfaces to a remote map
 * REST service. It builds URLs under the configured service root and decodes JSON, image or byte
 * replies through the base class's executeRequest family. initialize must run first, from the
 * constructor or setProviderContext; checkInitialized guards the map-parameter and image paths.
 * Map names are fetched once and kept, and default map parameters, per-map projection lists and
 * last-used map parameters are held in instance maps. Image requests go through
 * validateMapParameter and normalizeOutputOption, then appendMapParams puts into the query string
 * only the values that differ from the map's defaults. Queries POST a JSON body that names a query
 * mode, and most failures end in handleExeption or the log, giving null or empty results.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.ChartMapProvider;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.SpritesSupportedProvider;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.providers.http.JsonRepresentation;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.providers.http.StringRepresentation;
import com.torrerio.services.providers.resource.RMPResource;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.QueryMode;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MapRestUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Client;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;

/**
 * Holds mutable per-instance state in plain HashMaps. Only code working on
 * defaultMapParameterCache takes a lock, and that lock is the cache object itself.
 */
public class RestMapProvider extends RestProviderBase implements ChartMapProvider, DynamicProjectionable, MapProvider, ProjectionExtent, ProviderContextAware, SpritesSupportedProvider, TiledVectorProvider {

    private static final String mapsPath = "/maps";
    private static final String layersPath = "/layers";
    private static final String queryMark = "?";
    private static final String encodingName = "UTF-8";
    private static final String mapNameKey = "mapName";
    private static final String mapsPrefix = "/maps/";
    private static final String geometryKey = "geometry";
    private static final String queryModeKey = "queryMode";
    private static final String queryParameterSetKey = "queryParameterSet";
    private static final String queryResultsPath = "/queryResults";
    private static final String trueParamSuffix = "=true";
    private static final String queryParametersKey = "queryParameters";
    private static final String resourcesKey = "resources";
    /**
     * Shared by every instance to turn styles and point arrays into JSON representations for query
     * strings.
     */
    private static final JsonEncoder jsonEncoder = new JsonEncoder();
    private static final Method getMethod = Method.GET;
    /**
     * Looks up localized log and exception messages by key; the class logger is built on it so its
     * messages resolve the same way.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.RMPResource");
    private static final LocLogger logger = LogUtil.getLocLogger(RestMapProvider.class, resourceManager);
    /**
     * Serves two uses: the path segment of the distance measure endpoint and the JSON key that
     * carries the distance in query bodies.
     */
    public static final String DISTANCE = "distance";
    /**
     * Passed as a string through getClient to newAndSetClient; only fetchMapNames asks for that
     * client.
     */
    private static final String defaultTimeout = "15000";

    /**
     * Created lazily by getClient and stopped in dispose. Because it is built only once, the
     * timeout given on the first call is the one that sticks.
     */
    private Client client = null;
    /**
     * Set true only as the last step of initialize. It stays false when the root URL is empty or
     * made only of slashes, so guarded methods then throw IllegalStateException.
     */
    private boolean initialized = false;
    /**
     * Last map parameter seen per map name, always stored as a copy. getMapImage writes it after
     * each request and getMapParameter reads it.
     */
    private Map<String, MapParameter> mapParameterCache = new HashMap<String, MapParameter>();
    /**
     * Defaults per map, filled from the service or by setDefaultMapParameter. The final field also
     * serves as the lock for building and replacing defaults.
     */
    private final Map<String, MapParameter> defaultMapParameterCache = new HashMap<String, MapParameter>();
    /**
     * Trimmed and stripped of trailing slashes by initialize, so appending paths such as "/maps"
     * gives exactly one slash between the parts.
     */
    private String serviceRootUrl;
    /**
     * Filled lazily by getNames. An empty reply leaves it empty, so the next getNames call asks
     * the service again.
     */
    private List<String> mapNames = new ArrayList<String>();

    private RestMapProviderSetting setting;

    /**
     * Filled once per map inside getDefaultMapParameter and read by getDynamicPrjCoordsyses.
     */
    private Map<String, List<PrjCoordSys>> dynamicPrjCoordSysCache = new HashMap<String, List<PrjCoordSys>>();

    /**
     * Initializes at once; an empty or slash-only root URL leaves the instance uninitialized, with
     * only an error logged.
     */
    public RestMapProvider(RestMapProviderSetting setting) {
        initialize(setting);
    }

    /**
     * Leaves the provider uninitialized until setProviderContext supplies a
     * RestMapProviderSetting.
     */
    public RestMapProvider() {

    }

    /**
     * Throws IllegalArgumentException with a localized message that names the missing parameter.
     */
    protected static void checkParameterNull(Object parameter, String parameterName) {
        if (parameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(RMPResource.PARAM_NULL.toString(), parameterName));
        }
    }

    /**
     * Reads the config as a plain Object and only accepts a RestMapProviderSetting. Any other type
     * is logged, and the provider stays uninitialized.
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        Object config = context.getConfig(Object.class);
        if (config instanceof RestMapProviderSetting) {
            initialize((RestMapProviderSetting) config);
        } else {
            logger.error(resourceManager.getMessage(RMPResource.INVALID_CONFIG_TYPE.toString()));
        }
    }

    /**
     * Returns the cached list itself, not a copy, so a caller that changes it changes what later
     * calls see.
     */
    @Override
    public List<String> getNames() {
        checkInitialized();
        if (mapNames.isEmpty()) {
            mapNames = fetchMapNames();
        }
        return mapNames;
    }

    /**
     * Returns null for a name the service did not list. On a cache miss, a copy of the default
     * parameter goes into the cache and the uncopied object is returned.
     */
    @Override
    public MapParameter getMapParameter(String mapName) {
        checkInitialized();
        List<String> mapNameList = getNames();
        if (!mapNameList.contains(mapName)) {
            return null;
        } else {
            MapParameter parameter = mapParameterCache.get(mapName);
            if (parameter == null) {
                parameter = getDefaultMapParameter(mapName);
                // The copy keeps later edits by the caller to the returned object out of the
                // cache.
                mapParameterCache.put(mapName, new MapParameter(parameter));
            }
            return parameter;
        }
    }

    /**
     * Ignores both arguments and clears the whole base-class cache.
     */
    public void clearCache(String mapName, Rectangle2D bounds) {
        super.clearCache();
    }

    /**
     * Works on copies: the map parameter is validated and copied, the option is normalized and
     * copied, and the copy is rectified against the map's defaults. When no image is wanted, only
     * the completed parameters come back. Otherwise the tracking-layer path or a plain image URL
     * is used, and the parameter that was used is cached for getMapParameter.
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
        checkInitialized();
        MapParameter mapParam = validateMapParameter(mapParameter);
        ImageOutputOption newOption = normalizeOutputOption(imageOutputOption);
        MapParameter defaultMapParam = getDefaultMapParameter(mapParam.name);
        TileTool.rectifyMapParameter(mapParam, defaultMapParam);
        // The flag is read from the caller's object, which holds the same value as the validated
        // copy.
        if (mapParameter.returnImage == false) {
            // 若返回值不是图片,则应该将缺失的图层名称补全
            if (mapParam.layers != null && defaultMapParam.layers != null) {
                // Layers are paired with the defaults by list position, not by name.
                for (int i = 0; i < mapParam.layers.size(); i++) {
                    Layer l = mapParam.layers.get(i);
                    Layer l2 = defaultMapParam.layers.get(i);
                    if (l == null || l.subLayers == null || l2 == null || l2.subLayers == null) {
                        continue;
                    }
                    for (int j = 0; j < l.subLayers.size(); j++) {
                        Layer t = l.subLayers.get(j);
                        String name = t.name;
                        if (!StringUtils.isNotEmpty(name)) {
                            // For an unnamed sub-layer, each named default sub-layer is copied
                            // with its name cleared and compared with it. On a match the default's
                            // name is taken; a non-matching default leaves the current name as it
                            // is.
                            for (int k = 0; k < l2.subLayers.size(); k++) {
                                Layer t2 = l2.subLayers.get(k);
                                String name2 = t2.name;
                                if (!StringUtils.isEmpty(name2)) {
                                    Layer tt = t2.copy();
                                    tt.name = null;
                                    t.name = tt.equals(t) ? t2.name : t.name;
                                }
                            }
                        }
                    }
                }
            }
            return new MapImage(mapParam);
        }

        MapImage mapImage;
        // When highlight targets exist, the caller's own mapParameter is passed on, and
        // renderHighlightedImage rectifies it in place.
        if ((mapParameter.trackingLayer != null && !mapParameter.trackingLayer.highlightTargets.isEmpty())) {
            mapImage = renderHighlightedImage(mapParameter);
        } else {
            String imageUrl = this.buildImageUrl(mapParam, newOption);
            mapImage = new MapImage();
            mapImage.mapParam = mapParam;
            // BINARY and BUFFEREDIMAGE download the image now, stamp the current time and drop the
            // URL. Any other or null return type returns only the URL for the client to fetch.
            if (mapParameter.returnType != null && mapParameter.returnType.equals(ReturnType.BINARY)) {
                if (mapImage.imageData == null) {
                    mapImage.imageData = fetchBytes(imageUrl);
                }
                mapImage.lastModified = System.currentTimeMillis();
                mapImage.imageUrl = null;
            } else if (mapParameter.returnType != null && mapParameter.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                if (mapImage.image == null) {
                    mapImage.image = loadBufferedImage(imageUrl);
                }
                mapImage.lastModified = System.currentTimeMillis();
                mapImage.imageUrl = null;
            } else {
                mapImage.imageUrl = imageUrl;
            }
        }
        // Keyed by the rectified parameter's name, so getMapParameter later returns the state of
        // the last request.
        mapParameterCache.put(mapImage.mapParam.name, new MapParameter(mapImage.mapParam));
        return mapImage;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The appended
     * separator stops a sibling folder such as "resources2" from passing as inside "resources". An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * fetchBytes gives an empty array instead of null when the request fails, and that array is
     * what reaches TileTool here.
     */
    private BufferedImage loadBufferedImage(String imageUrl) {
        byte[] imageBytes = fetchBytes(imageUrl);
        return TileTool.getBufferedImageFromBytes(imageBytes);
    }

    /**
     * Downloads the symbol image, derives a file path from the map name, type, style and size,
     * writes it under the output root and returns its public URL. An existing file is deleted
     * first. Failures to create the folder or write the file are only logged, and the URL is
     * returned anyway.
     */
    @Override
    public String getResource(String mapName, ResourceParameter resourceParameter) {
        byte[] resourceBytes = this.fetchBytes(this.buildSymbolUrl(mapName, resourceParameter));
        String resourceFile = this.buildResourceFileName(mapName, resourceParameter);
        String outputRoot = Tool.getOutputPath(this.setting.getOutputPath());
        String outputPath = outputRoot + "/" + resourceFile;
        File imageFile = new File(outputPath);
        // buildResourceFileName starts the path with "resources" and a separator, but the map name
        // inside it can contain "..". The canonical check throws for any path that resolves
        // outside that folder. The bytes have already been downloaded at this point.
        if (!isInsideFolder(new File(outputRoot + "/" + RestMapProvider.resourcesKey), imageFile)) {
            throw new IllegalArgumentException(String.format("invalid resource file(%s)", resourceFile));
        }
        File folder = new File(imageFile.getParent());
        // 如果文件之前已经存在，会覆盖掉之前的文件
        if (imageFile.exists() && !imageFile.delete()) {
            logger.warn(String.format("delete file(%s) failed", imageFile.getAbsolutePath()));
        }
        if (!folder.exists() && !Boolean.valueOf(folder.mkdirs())) {
            logger.error(String.format("Create dir(%s) failed", folder.getAbsolutePath()));
        }
        try {
            FileUtils.writeByteArrayToFile(imageFile, resourceBytes);
        } catch (IOException e) {
            logger.error("", e);
        }
        return this.toOutputUrl(resourceFile);
    }

    /**
     * The measure type becomes the path segment, giving a URL such as
     * root/maps/World/distance.json.
     */
    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParam) {
        return measure(mapName, points, measureParam, DISTANCE);
    }

    /**
     * Same request shape as distance, with "area" as the path segment.
     */
    @Override
    public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParam) {
        return measure(mapName, points, measureParam, "area");
    }

    /**
     * A null mode sends query down its distance branch with DistanceQuery.
     */
    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
        return query(mapName, geometry, null, distance, queryParameterSet);
    }

    /**
     * The -1 distance is dropped when a mode is given. If spatialQueryMode is null, query takes
     * the distance branch and sends -1.
     */
    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode, QueryParameterSet queryParameterSet) {
        return query(mapName, geometry, spatialQueryMode, -1, queryParameterSet);
    }

    /**
     * POSTs a BoundsQuery body to root/maps/<name>/queryResults.java?returnContent=true. The
     * bounds and the parameter set are encoded by jsonConverter.
     */
    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
        checkParameterNull(mapName, "mapName");
        checkParameterNull(bounds, "bounds");
        checkParameterNull(queryParameterSet, queryParameterSetKey);
        StringBuilder queryUrlBuilder = new StringBuilder();
        queryUrlBuilder.append(serviceRootUrl).append(mapsPath).append("/").append(mapName).append(queryResultsPath)
                .append(".java").append(queryMark).append("returnContent").append(trueParamSuffix);
        Request request = new Request(Method.POST, queryUrlBuilder.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(queryModeKey, QueryMode.BoundsQuery);
            jsonObject.put("bounds", jsonConverter.toFormatedObject(bounds));
            jsonObject.put(queryParametersKey, this.jsonConverter.toFormatedObject(queryParameterSet));
        } catch (JSONException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
        request.setEntity(new JsonRepresentation(jsonObject));
        return executeQuery(request);
    }

    /**
     * Service code 1001 is only logged; any other request error goes to handleExeption. A caught
     * error returns null, and the request is released either way.
     */
    private QueryResult executeQuery(Request request) {
        try {
            return executeRequest(request, QueryResult.class);
        } catch (RestProviderBase.RestRequestException e) {
            if (e.code == 1001) {
                logger.error(e.getMessage());
            } else {
                handleExeption(e);
            }
            return null;
        } finally {
            if (request != null) {
                request.release();
            }
        }
    }

    /**
     * The SQL query body carries only the mode and the parameter set, with no geometry.
     */
    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
        checkParameterNull(mapName, "mapName");
        checkParameterNull(queryParameterSet, queryParameterSetKey);
        StringBuilder queryUrlBuilder = new StringBuilder();
        queryUrlBuilder.append(serviceRootUrl).append(mapsPath).append("/").append(mapName).append(queryResultsPath)
                .append(".java").append(queryMark).append("returnContent").append(trueParamSuffix);
        Request request = new Request(Method.POST, queryUrlBuilder.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(queryModeKey, QueryMode.SqlQuery);
            jsonObject.put("queryParameters", this.jsonConverter.toFormatedObject(queryParameterSet));
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
        request.setEntity(new JsonRepresentation(jsonObject));
        return executeQuery(request);
    }

    /**
     * Runs the parameter once through getMapImage with a blank option, so it is validated and
     * rectified against the current default. The rectified object becomes the new default, and the
     * caller gets a copy. The lock is held across the service call; getDefaultMapParameter locks
     * the same monitor, which the same thread can take again.
     */
    public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
        checkInitialized();
        synchronized (defaultMapParameterCache) {
            MapImage mapImage = this.getMapImage(mapParameter, new ImageOutputOption());
            defaultMapParameterCache.put(mapImage.mapParam.name, mapImage.mapParam);
            return new MapParameter(mapImage.mapParam);
        }
    }

    /**
     * Unknown names give null, and a cache hit gives a copy. A miss fetches map.json, the
     * projection list once per map and the layer list, then combines them through MapRestUtil. The
     * cache is not read again after the lock is taken, so two threads that miss together both
     * fetch and the later put wins.
     */
    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        checkInitialized();
        MapParameter mapParameter = null;
        if (!getNames().contains(mapName)) {
            return null;
        } else {
            mapParameter = defaultMapParameterCache.get(mapName);
            if (mapParameter != null) {
                return new MapParameter(mapParameter);
             }
        }
        synchronized (defaultMapParameterCache) {
            StringBuilder fetchUrlBuilder = new StringBuilder(serviceRootUrl);
            fetchUrlBuilder.append(mapsPath);
            fetchUrlBuilder.append("/");
            fetchUrlBuilder.append(mapName);
            fetchUrlBuilder.append(".json");
            Request request = new Request(getMethod, fetchUrlBuilder.toString());

            try {
                MapContent mapContent = executeRequest(request, MapContent.class, RestProviderBase.CacheModel.WHENDISCONNECTED);
                if (!dynamicPrjCoordSysCache.containsKey(mapName)) {
                    // Runs the same map.json request again as text to read its
                    // dynamicPrjCoordSyses array. The request is released only in the finally
                    // block below, after both uses.
                    List<PrjCoordSys> prjCoordSysList = fetchPrjCoordSyses(request);
                    dynamicPrjCoordSysCache.put(mapName, prjCoordSysList);
                }
                // A null layer list or null map content leaves mapParameter null, so nothing is
                // cached and null is returned.
                List<Layer> layers = getLayers(mapName);
                if (mapContent != null && layers != null) {
                    List<Layer> myLayers = new ArrayList<Layer>();
                    myLayers.addAll(layers);
                    mapParameter = MapRestUtil.getMapParameter(mapContent, myLayers);
                }
                // The fetched object goes back to the caller, while the cache keeps its own copy.
                if (mapParameter != null) {
                    defaultMapParameterCache.put(mapParameter.name, new MapParameter(mapParameter));
                }
            } catch (RestProviderBase.RestRequestException e) {
                handleExeption(e);
            } finally {
                request.release();
            }
        }
        return mapParameter;
    }

    /**
     * Builds view bounds as the union of all layer bounds. A layer named layerName replaces the
     * union with its own bounds alone, and a null layerName uses the map's full bounds. Example:
     * layers at (0,0)-(10,10) and (-5,2)-(8,20) with no match give (-5,0)-(10,20). The result is
     * reprojected if needed, served from the file cache when possible, and otherwise rendered and
     * written to that cache.
     */
    public MapImage viewEntire(String layerName, MapParameter mapParameter, ImageOutputOption outputOption) {
        checkInitialized();
        MapParameter defaultMapParameter = getDefaultMapParameter(mapParameter.name);
        List<Layer> layers = defaultMapParameter.layers;
        // Starting at MAX_VALUE/-MAX_VALUE makes the first real bounds win. -Double.MAX_VALUE is
        // the most negative value, so the right and top edges start below any real coordinate.
        Rectangle2D viewBounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, -Double.MAX_VALUE);
        // The first layer whose name matches stops the loop, and its bounds overwrite whatever
        // union was built before it.
        for (Layer layer : layers) {
            if (layer.name.equals(layerName)) {
                viewBounds = new Rectangle2D(layer.bounds);
                break;
            }

            Rectangle2D layerBounds = layer.bounds;
            // Layers without bounds fall back to the bounds of the caller's map parameter.
            if (layerBounds == null) {
                layerBounds = mapParameter.bounds;
            }
            if (viewBounds.leftBottom.x > layerBounds.leftBottom.x) {
                viewBounds.leftBottom.x = layerBounds.leftBottom.x;
            }
            if (viewBounds.leftBottom.y > layerBounds.leftBottom.y) {
                viewBounds.leftBottom.y = layerBounds.leftBottom.y;
            }
            if (viewBounds.rightTop.x < layerBounds.rightTop.x) {
                viewBounds.rightTop.x = layerBounds.rightTop.x;
            }
            if (viewBounds.rightTop.y < layerBounds.rightTop.y) {
                viewBounds.rightTop.y = layerBounds.rightTop.y;
            }
        }

        MapParameter newMapParameter = new MapParameter(mapParameter);
        newMapParameter.viewBounds = viewBounds;
        if (layerName == null) {
            newMapParameter.viewBounds = new Rectangle2D(newMapParameter.bounds);
        }
        // The bounds above are in the default map projection, so they are converted to the
        // requested one when dynamic projection is on.
        if (mapParameter.dynamicProjection) {
            newMapParameter.viewBounds = CoordinateConversionTool.convert(newMapParameter.viewBounds, this.getDefaultMapParameter(mapParameter.name).prjCoordSys, newMapParameter.prjCoordSys);
        }
        newMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
        MapImage mapImage = null;
        // The cache is read only when an image is wanted and caching is enabled. The file name
        // comes from the same parameter and raw option that the write below uses, so a later
        // identical call finds the file.
        if (newMapParameter.returnImage && newMapParameter.cacheEnabled) {
            mapImage = getCachedMapImage(newMapParameter, outputOption);
            if (mapImage != null) {
                return mapImage;
            }
        }
        mapImage = getMapImage(newMapParameter, outputOption);
        // Only images returned as bytes (BINARY) are written to the cache; a URL-only reply has no
        // imageData. A write failure is only logged.
        if (mapParameter.cacheEnabled && mapImage != null && ArrayUtils.isNotEmpty(mapImage.imageData)) {
            ImageCacheHelper imageCacheHelper = new ImageCacheHelperImpl(Tool.getOutputPath(setting.getOutputPath()), setting.getOutputSite());
            String cachedImageFile = imageCacheHelper.getImageFileName(newMapParameter, outputOption);
            File file = new File(cachedImageFile);
            try {
                FileUtils.writeByteArrayToFile(file, mapImage.imageData);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return mapImage;
    }

    /**
     * Unlike most image calls, skips checkInitialized. The overview URL is
     * root/maps/<name>/overview.json followed by the same non-default map parameters that an image
     * request would send.
     */
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        MapParameter mapParam = validateMapParameter(mapParameter);
        ImageOutputOption option = normalizeOutputOption(outputOption);
        String queryParam = createMapParamKVPPart(mapParam, option.format, outputOption.transparent);
        StringBuilder fetchUrlBuilder = buildOverviewUrl(mapParameter.name);
        return fetchOverview(fetchUrlBuilder.toString() + ".json" + queryParam);
    }

    /**
     * Sends maxDistance under the "distance" key with FindNearest mode. Errors go straight to
     * handleExeption, so code 1001 gets no special case here, unlike executeQuery.
     */
    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double maxDistance, QueryParameterSet queryParameterSet) {
        checkParameterNull(mapName, mapNameKey);
        checkParameterNull(geometry, geometryKey);
        checkParameterNull(queryParameterSet, queryParameterSetKey);
        StringBuilder queryUrlBuilder = new StringBuilder();
        queryUrlBuilder.append(serviceRootUrl).append(mapsPath).append("/").append(mapName).append(queryResultsPath).append(".java")
                .append(queryMark).append("returnContent").append(trueParamSuffix);
        Request request = new Request(Method.POST, queryUrlBuilder.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(DISTANCE, maxDistance);
            jsonObject.put(queryModeKey, QueryMode.FindNearest);
            jsonObject.put(geometryKey, jsonConverter.toFormatedObject(geometry));
            jsonObject.put(queryParametersKey, this.jsonConverter.toFormatedObject(queryParameterSet));
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
        request.setEntity(new JsonRepresentation(jsonObject));
        QueryResult queryResult = null;
        try {
            queryResult = executeRequest(request, QueryResult.class);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        } finally {
            request.release();
        }
        return queryResult;
    }

    /**
     * Lets the base class read the connection settings that initialize stored.
     */
    @Override
    protected RestProviderSetting getRestProviderSetting() {
        return this.setting;
    }

    /**
     * Returns the cached list itself when the map has one. Otherwise it returns a new single-item
     * list holding the default projection, which is not cached.
     */
    @Override
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
        if (dynamicPrjCoordSysCache.containsKey(mapName)) {
            return dynamicPrjCoordSysCache.get(mapName);
        }
        List<PrjCoordSys> list = new ArrayList<PrjCoordSys>();
        list.add(getDefaultMapParameter(mapName).prjCoordSys);
        return list;
    }

    /**
     * Reads the first entry of the mapNames field directly, so getNames must already have filled
     * it. A null reply gives an empty list, and so does a request error that handleExeption does
     * not rethrow.
     */
    public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs() {
        StringBuilder builder = new StringBuilder();
        builder.append(serviceRootUrl);
        builder.append(mapsPath);
        builder.append("/");
        builder.append(this.mapNames.get(0));
        builder.append("/chartFeatureInfoSpecs");
        builder.append(".json");
        builder.append("?");
        Request request = new Request(getMethod, builder.toString());
        List<ChartFeatureInfoSpec> list = new ArrayList<ChartFeatureInfoSpec>();
        try {
            ChartFeatureInfoSpec[] charts = executeRequest(request, ChartFeatureInfoSpec[].class, true);
            if (charts == null) {
                return list;
            }
            Collections.addAll(list, charts);
        } catch (RestProviderBase.RestRequestException e) {
            this.handleExeption(e);
        } finally {
            request.release();
        }
        return list;
    }

    public QueryResult queryChart(String mapName, String[] chartLayerNames, ChartQueryParameterSet chartQueryParams) {
        return null;
    }

    public QueryResult queryChart(String mapName, String[] chartLayerNames, ChartQueryParameterSet chartQueryParams,
                                  Rectangle2D bounds) {
        return null;
    }

    /**
     * GETs root/maps/<name>/layers.java as a list of Layer. On a request error it logs and returns
     * null, which leaves getDefaultMapParameter's result null.
     */
    protected List<Layer> getLayers(String mapName) {
        StringBuilder builder = new StringBuilder(serviceRootUrl);
        builder.append(mapsPath);
        builder.append("/");
        builder.append(mapName);
        builder.append(layersPath);
        builder.append(".java");
        Request request = new Request(getMethod, builder.toString());
        List<Layer> layers = null;
        try {
            layers = this.executeRequestForList(request, Layer.class, RestProviderBase.CacheModel.WHENDISCONNECTED);
        } catch (RestProviderBase.RestRequestException e) {
            logger.error(e.getMessage(), e);
            return layers;
        } finally {
            request.release();
        }
        return layers;
    }

    /**
     * The result always starts with "?" even when no field is appended, e.g.
     * "?noLayers=true&transparent=false".
     */
    protected String createMapParamKVPPart(MapParameter mapParam, OutputFormat format, boolean transparent) {
        StringBuilder builder = new StringBuilder(queryMark);
        appendMapParams(builder, mapParam, format, transparent);
        return builder.toString();
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(resourceManager.getMessage(RMPResource.NOT_INITED.toString()));
        }
    }

    /**
     * The base class is initialized before the URL check, so its state exists even when this
     * method bails out. Example: " abc// " is trimmed to "abc//", then stripped to "abc". A value
     * like "///" becomes empty and is rejected.
     */
    private void initialize(RestMapProviderSetting setting) {
        this.setting = setting;
        super.init(this.setting);
        if (StringUtils.isEmpty(setting.restServiceRootURL)) {
            logger.error(message.getMessage(RMPResource.INVALID_SERVICE_URL.toString(), setting.restServiceRootURL));
            return;
        }
        String rootURL = setting.restServiceRootURL.trim();
        while (rootURL.endsWith("/")) {
            rootURL = rootURL.substring(0, rootURL.length() - 1);
        }
        if (rootURL.length() == 0) {
            logger.error(resourceManager.getMessage(RMPResource.INVALID_SERVICE_URL.toString(),
                    setting.restServiceRootURL));
            return;
        }
        this.serviceRootUrl = rootURL;
        // Tells the decoder that MapParameter.layers is a List whose elements are Layer, so
        // decoded map parameters get typed layers.
        JsonConverter.FieldInfo fieldInfo = new JsonConverter.FieldInfo();
        fieldInfo.type = List.class;
        fieldInfo.elementTypes = new Class<?>[]{Layer.class};
        jsonDecoder.addTypeRestrict(MapParameter.class, "layers", fieldInfo);
        initialized = true;
    }

    /**
     * Returns an empty list when the reply has no dynamicPrjCoordSyses key. Each array element is
     * decoded on its own as PrjCoordSys. Malformed JSON becomes a ServiceRuntimeException that
     * names the request URL; request errors go to handleExeption.
     */
    private List<PrjCoordSys> fetchPrjCoordSyses(Request request) {
        List<PrjCoordSys> list = new ArrayList<PrjCoordSys>();
        try {
            String name = "dynamicPrjCoordSyses";
            String content = this.executeRequestForText(request, RestProviderBase.CacheModel.WHENDISCONNECTED);
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has(name)) {
                Object value = jsonObject.get(name);
                String s = value.toString();
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    String obj = array.optString(i);
                    PrjCoordSys curone = jsonDecoder.toObject(obj, PrjCoordSys.class);
                    list.add(curone);
                }
            }
        } catch (JSONException e) {
            throw new ServiceRuntimeException(resourceManager.getMessage(RMPResource.DECODE_RESULT_EXCEPTION.toString(),
                    request.getResourceRef().toString()), e);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return list;
    }

    /**
     * Example: map "World" with PNG format gives root/maps/World/image.png plus the "?..." part
     * from createMapParamKVPPart.
     */
    private String buildImageUrl(MapParameter param, ImageOutputOption option) {
        String result = buildImageBaseUrl(param.name).toString();
        String mapParamAppend = createMapParamKVPPart(param, option.format, option.transparent);
        result += "." + option.format.toString().toLowerCase() + mapParamAppend;
        return result;
    }

    /**
     * Rectifies the caller's parameter in place, then POSTs the highlight targets to
     * trackingLayer.json and reads back newResourceID. Next it GETs highlightImage.json with that
     * ID, the view centre, scale, viewer size and an optional EPSG code. Last, it DELETEs the
     * temporary target set.
     */
    private MapImage renderHighlightedImage(MapParameter mapParameter) {
        mapParameter.rectify(getDefaultMapParameter(mapParameter.name), mapParameter.rectifyType);
        StringBuilder urlBuilder = buildMapUrl(mapParameter.name, "highlightImage").append(".json");
        StringBuilder urlBuilderForTrackingLayer = buildMapUrl(mapParameter.name, "trackingLayer").append(".json");
        String trackingLayerInfos = toJsonString(mapParameter.trackingLayer.highlightTargets);

        Request request = new Request(Method.POST, urlBuilderForTrackingLayer.toString(), new StringRepresentation(trackingLayerInfos));
        String text = null;
        try {
            text = executeRequestForText(request);
        } catch (RestRequestException e) {
            handleExeption(e);
        } finally {
            request.release();
        }
        // executeRequestForText leaves text null when a request error is handled without a throw,
        // and that becomes a ServiceRuntimeException.
        if (text == null) {
            throw new ServiceRuntimeException("request return null");
        } else {
            String targetSetID;
            try {
                JSONObject jsonObject = new JSONObject(text);
                // A false "succeed" is thrown as IllegalArgumentException carrying the service's
                // errorMsg. Missing keys raise JSONException, which is wrapped the same way.
                if (!jsonObject.getBoolean("succeed")) {
                    String errorMsg = ((JSONObject) jsonObject.get("error")).getString("errorMsg");
                    throw new IllegalArgumentException(errorMsg);
                }
                targetSetID = jsonObject.getString("newResourceID");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            urlBuilder.append("?&highlightTargetSetID").append("=").append(targetSetID);
            // %f is formatted in Locale.ROOT, so the decimal separator is always a dot, say
            // 1.500000, whatever the default locale.
            urlBuilder.append("&center=").append(String.format(Locale.ROOT, "{\"x\":%f ,\"y\":%f}", mapParameter.viewBounds.center().x, mapParameter.viewBounds.center().y));
            urlBuilder.append("&scale=").append(mapParameter.scale);
            urlBuilder.append("&width=").append(mapParameter.viewer.getWidth());
            urlBuilder.append("&height=").append(mapParameter.viewer.getHeight());
            // The projection is sent only for a positive EPSG code; zero or negative codes leave
            // the service's own projection in place.
            if (mapParameter.prjCoordSys.epsgCode > 0)
                urlBuilder.append("&prjCoordSys=").append(String.format("{\"epsgCode\":%d}", mapParameter.prjCoordSys.epsgCode));

            MapImage mapImage = fetchMapImage(urlBuilder.toString(), mapParameter);

            // Adds the _method=DELETE query parameter as well as using the DELETE method. A failed
            // delete is only logged, and the rendered image is still returned.
            Request deleteRequest = new Request(Method.DELETE, buildMapUrl(mapParameter.name, "trackingLayer").append(String.format("/%s", targetSetID)).append("?_method=DELETE").toString());
            try {
                executeRequestForText(deleteRequest);
            } catch (RestRequestException e) {
                logger.error(e.getMessage(), e);
                return mapImage;
            } finally {
                deleteRequest.release();
            }
            return mapImage;
        }
    }

    /**
     * A null decode yields a placeholder that carries the URL and the parameters. A request error
     * returns null, since the assignment never ran.
     */
    private MapImage fetchMapImage(String url, MapParameter mapParameter) {
        Request request = new Request(getMethod, url);
        MapImage mapImage = null;
        try {
            mapImage = executeRequest(request, MapImage.class, true);
            if (mapImage == null) {
                mapImage = new MapImage();
                mapImage.imageUrl = url;
                mapImage.mapParam = mapParameter;
            }
        } catch (RestProviderBase.RestRequestException e) {
            logger.error(e.getMessage(), e);
            return mapImage;
        } finally {
            request.release();
        }
        return mapImage;
    }

    /**
     * Any request error is logged and gives a zero-length array instead of null.
     */
    private byte[] fetchBytes(String url) {
        Request request = null;
        try {
            request = new Request(Method.GET, url);
            return executeRequestForByteArray(request, true);
        } catch (RestProviderBase.RestRequestException e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return new byte[0];
    }

    /**
     * Rectangle2D and Rectangle are written by hand with only their two corner keys; other values
     * go through jsonConverter. A blank result becomes null, which appendMapParams takes as "send
     * nothing". Any exception is wrapped in ServiceRuntimeException naming the value.
     */
    private String toJsonString(Object value) {
        if (value == null) {
            return null;
        }
        try {
            Object o = null;
            if (value instanceof Rectangle2D) {
                Rectangle2D rectangle2D = (Rectangle2D) value;
                JSONObject json = new JSONObject();
                JSONObject leftBottom = (JSONObject) this.jsonConverter.toFormatedObject(rectangle2D.leftBottom);
                JSONObject rightTop = (JSONObject) this.jsonConverter.toFormatedObject(rectangle2D.rightTop);
                json.put("leftBottom", leftBottom);
                json.put("rightTop", rightTop);
                o = json;
            } else if (value instanceof Rectangle) {
                Rectangle rectangle2D = (Rectangle) value;
                JSONObject json = new JSONObject();
                JSONObject leftTop = (JSONObject) this.jsonConverter.toFormatedObject(rectangle2D.leftTop);
                JSONObject rightBottom = (JSONObject) this.jsonConverter.toFormatedObject(rectangle2D.rightBottom);
                json.put("leftTop", leftTop);
                json.put("rightBottom", rightBottom);
                o = json;
            } else {
                o = this.jsonConverter.toFormatedObject(value);
            }
            String result = o.toString();
            return (result == null || result.trim().length() == 0) ? null : result;
        } catch (Exception e) {
            throw new ServiceRuntimeException(
                    resourceManager.getMessage(RMPResource.ENCODE_EXCEPTION.toString(), value.toString()), e);
        }
    }

    /**
     * Walks the public fields of MapParameter by reflection and keeps only the listed names. A
     * field equal to the map's default is skipped; a changed primitive is sent through toString,
     * e.g. a boolean true becomes name=true, and other types are sent as JSON. Then come
     * backgroundStyle, the view by rectify type, layersID, imageFormat and the always-present
     * noLayers and transparent.
     */
    private void appendMapParams(StringBuilder builder, MapParameter mapParameter, OutputFormat format, boolean transparent) {
        Field[] fields = MapParameter.class.getFields();
        // build only the not-default fields
        String[] paramFieldNames = new String[]{"viewer", "customParams", "rectifyType", "clipRegion",
                "customEntireBounds", "colorMode", "cacheEnabled", "clipRegionEnabled", "customEntireBoundsEnabled",
                "angle", "antialias", "markerAngleFixed", "dynamicProjection", "maxVisibleTextSize",
                "maxVisibleVertex", "minVisibleTextSize", "overlapDisplayed", "paintBackground", "textAngleFixed",
                "textOrientationFixed", "prjCoordSys"};
        MapParameter defaultMapParameter = getDefaultMapParameter(mapParameter.name);
        List<String> paramFields = Arrays.asList(paramFieldNames);
        for (Field field : fields) {
            String fieldName = field.getName();
            if (!paramFields.contains(fieldName)) {
                continue;
            }
            Class<?> fieldType = field.getType();
            Object fieldValue;
            String paramValue;
            try {
                fieldValue = field.get(mapParameter);
                Object defaultFieldValue = field.get(defaultMapParameter);
                // A null field value never equals the default. It reaches toJsonString, which
                // returns null, so null fields are never sent.
                if (fieldValue != null && fieldValue.equals(defaultFieldValue)) {
                    continue;
                }
                // Field.get boxes primitives, so a primitive field's value is never null here.
                if (fieldType.isPrimitive() && fieldValue != null) {
                    paramValue = fieldValue.toString();
                } else {
                    paramValue = toJsonString(fieldValue);
                    if (paramValue == null) {
                        continue;
                    }
                }
            } catch (IllegalArgumentException e) {
                LogUtil.logException(logger, e);
                continue;
            } catch (IllegalAccessException e) {
                LogUtil.logException(logger, e);
                continue;
            }
            appendParam(builder, fieldName, paramValue);
        }

        String mapName = mapParameter.name;

        if (defaultMapParameter == null) {
            throw new ServiceRuntimeException(resourceManager.getMessage(RMPResource.MAP_NAME_NOT_EXIST.toString(), mapName));
        }

        if (mapParameter.backgroundStyle != null && !defaultMapParameter.backgroundStyle.equals(mapParameter.backgroundStyle)) {
            String styleStr = toJsonString(mapParameter.backgroundStyle);
            appendParam(builder, "backgroundStyle", styleStr);
        }

        // BYVIEWBOUNDS sends viewBounds, and BYCENTERANDMAPSCALE sends center and scale. Any other
        // rectify type sends no view at all.
        if (RectifyType.BYVIEWBOUNDS.equals(mapParameter.rectifyType)) {
            String viewBounds = toJsonString(mapParameter.viewBounds);
            appendParam(builder, "viewBounds", viewBounds);
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(mapParameter.rectifyType)) {
            String center = toJsonString(mapParameter.center);
            appendParam(builder, "center", center);
            String scale = toJsonString(mapParameter.scale);
            appendParam(builder, "scale", scale);
        }

        // layersID is sent only when the layers differ from the defaults by position or by equals.
        if (!isDefaultLayers(mapParameter.layers, mapParameter.name)) {
            String layers = buildLayersId(mapParameter);
            appendParam(builder, "layersID", layers);
        }

        // BINARY and DEFAULT leave imageFormat out and let the file extension decide; other
        // formats send their enum name.
        if (format != null && !format.equals(OutputFormat.BINARY) && !format.equals(OutputFormat.DEFAULT)) {
            String imageFormat = format.name();
            appendParam(builder, "imageFormat", imageFormat);
        }

        // noLayers is always sent; the service still renders the layers and only leaves the layer
        // list out of an image-info reply.
        appendParam(builder, "noLayers", "true");
        appendParam(builder, "transparent", String.valueOf(transparent));
    }

    /**
     * Null layers throw, and a default missing from the cache is fetched. A size mismatch returns
     * false. Otherwise layers are compared by position, two nulls count as equal, and a null on
     * only one side counts as different. Example: defaults [A,B] against [A,C] fail at the second
     * entry.
     */
    private boolean isDefaultLayers(List<Layer> layers, String mapName) {
        if (layers == null) {
            throw new ServiceRuntimeException(resourceManager.getMessage(RMPResource.LAYERSNULL.toString()));
        }
        MapParameter defaultMapParameter = defaultMapParameterCache.get(mapName);
        if (defaultMapParameter == null) {
            defaultMapParameter = getDefaultMapParameter(mapName);

            if (defaultMapParameter == null) {
                throw new ServiceRuntimeException(resourceManager.getMessage(RMPResource.MAP_NOTEXIST.toString(), mapNameKey));
            }
        }
        List<Layer> defaultLayers = defaultMapParameter.layers;
        if (defaultLayers.size() != layers.size()) {
            return false;
        }
        for (int i = 0; i < defaultLayers.size(); i++) {
            Layer defaultLayer = defaultLayers.get(i);
            Layer newLayer = layers.get(i);
            if (defaultLayer == null && newLayer == null) {
                continue;
            }
            if (defaultLayer == null || !defaultLayer.equals(newLayer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Produces "[i:s,s,...]" groups joined by commas, e.g. "[0:0,2]" for layer 0 with visible
     * sub-layers 0 and 2. Layers with no default of the same name are dropped. A layer without
     * sub-layers still adds "i:" with nothing after it.
     */
    private String buildLayersId(MapParameter mapParameter) {
        if (mapParameter.layers == null)
            return "";
        MapParameter defaultMapParameter = getDefaultMapParameter(mapParameter.name);
        StringBuilder builder = new StringBuilder();
        for (Layer layer : mapParameter.layers) {
            int index = indexOfLayer(layer, defaultMapParameter.layers);
            if (index < 0) {
                continue;
            }
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(index).append(":");
            if (layer.subLayers == null) {
                continue;
            }
            StringBuilder subLayersBuilder = new StringBuilder();
            for (int j = 0; j < layer.subLayers.size(); j++) {
                // Hidden sub-layers are left out, so the indices listed are the ones the service
                // should draw.
                if (layer.subLayers.get(j).visible == true) {
                    // Sub-layers are looked up within the default layer found at the same index by
                    // name.
                    int subIndex = indexOfLayerInCollection(layer.subLayers.get(j), defaultMapParameter.layers.get(index).subLayers);
                    if (subIndex >= 0) {
                        if (subLayersBuilder.length() > 0) {
                            subLayersBuilder.append(",");
                        }
                        subLayersBuilder.append(subIndex);
                    }
                }
            }
            builder.append(subLayersBuilder.toString());
        }
        return "[" + builder.toString() + "]";
    }

    /**
     * Returns the first default whose name matches, or -1 for null inputs or no match.
     */
    private int indexOfLayer(Layer layer, List<Layer> layers) {
        if (layer == null || layers == null) {
            return -1;
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name.equals(layer.name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by name first. For UGCLayer pairs it also matches by content, comparing a copy of
     * the default renamed to the caller's name. On a content match, the caller's layer is renamed
     * in place to the default's name.
     */
    private int indexOfLayerInCollection(Layer layer, LayerCollection layers) {
        if (layer == null || layers == null) {
            return -1;
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name.equals(layer.name)) {
                return i;
            }
            if (layer instanceof UGCLayer && layers.get(i) instanceof UGCLayer) {
                UGCLayer ugcLayer = new UGCLayer((UGCLayer) layers.get(i));
                ugcLayer.name = layer.name;
                if (ugcLayer.equals(layer)) {
                    layer.name = layers.get(i).name;
                    return i;
                }

            }
        }
        return -1;
    }

    /**
     * Separator rule: an empty builder gets "?", a builder ending in "?" gets nothing, and
     * anything else gets "&". Both name and value are URL-encoded as UTF-8, so {"x":1} becomes
     * %7B%22x%22%3A1%7D and a space becomes "+".
     */
    private StringBuilder appendParam(StringBuilder stringBuilder, String param, String value) {
        if (stringBuilder.length() == 0) {
            stringBuilder.append(queryMark.charAt(0));
        } else if (stringBuilder.charAt(stringBuilder.length() - 1) != queryMark
                .charAt(0)) {
            stringBuilder.append('&');
        }

        try {
            param = URLEncoder.encode(param, encodingName);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        stringBuilder.append(param);
        stringBuilder.append('=');

        try {
            value = URLEncoder.encode(value, encodingName);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        stringBuilder.append(value);
        return stringBuilder;
    }

    private StringBuilder buildImageBaseUrl(String mapName) {
        return buildMapUrl(mapName, "image");
    }

    /**
     * Spaces become %20 before the name goes through Tool.encodeURLWithUTF8. The result is
     * root/maps/<name>/<urlPart>.
     */
    private StringBuilder buildMapUrl(String mapName, String urlPart) {
        mapName = StringUtils.replaceEach(mapName, new String[]{" "}, new String[]{"%20"});
        mapName = Tool.encodeURLWithUTF8(mapName);
        return new StringBuilder(serviceRootUrl).append(mapsPrefix).append(mapName).append('/').append(urlPart);
    }

    /**
     * A null option throws. The copy gets a white (255,255,255) background when none is set, and
     * PNG when the format is null or DEFAULT.
     */
    private ImageOutputOption normalizeOutputOption(ImageOutputOption imageOutputOption) {
        if (imageOutputOption == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(RMPResource.NULL_MAPPARAMETER.toString()));
        }

        ImageOutputOption option = new ImageOutputOption(imageOutputOption);
        if (option.backColor == null) {
            option.backColor = new Color(255, 255, 255);
        }
        if (imageOutputOption.format == null || OutputFormat.DEFAULT.equals(imageOutputOption.format)) {
            option.format = OutputFormat.PNG;
        }

        return option;
    }

    /**
     * Rejects a null parameter, an unknown map name, and a missing or invalid viewer with
     * IllegalArgumentException. Null layers are filled on the caller's own object before the copy
     * is taken.
     */
    private MapParameter validateMapParameter(MapParameter mapParameter) {
        if (mapParameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(RMPResource.NULL_MAPPARAMETER.toString()));
        }
        if (!getNames().contains(mapParameter.name)) {
            throw new IllegalArgumentException(resourceManager.getMessage(RMPResource.MAP_NAME_NOT_EXIST.toString(), mapParameter.name));
        }
        if (mapParameter.viewer == null || !mapParameter.viewer.isValid()) {
            throw new IllegalArgumentException(resourceManager.getMessage(RMPResource.MAP_NAME_NOT_EXIST.toString(), mapParameter.name));
        }
        if (mapParameter.layers == null) {
            mapParameter.layers = getLayers(mapParameter.name);
        }

        return new MapParameter(mapParameter);
    }

    /**
     * A request error is logged and gives null.
     */
    private Overview fetchOverview(String url) {
        Request request = new Request(getMethod, url);
        Overview overview = null;
        try {
            overview = executeRequest(request, Overview.class, true);
        } catch (RestProviderBase.RestRequestException e) {
            logger.error(e.getMessage(), e);
        } finally {
            request.release();
        }
        return overview;
    }

    /**
     * Unlike buildMapUrl, the map name is appended without encoding.
     */
    private StringBuilder buildOverviewUrl(String mapName) {
        StringBuilder builder = new StringBuilder(serviceRootUrl).append(mapsPath).append('/').append(mapName).append('/')
                .append("overview");
        return builder;
    }

    /**
     * GETs root/maps.json and collects each child's name, using the dedicated client that carries
     * defaultTimeout. A null list, a request error, or an IllegalArgumentException caused by
     * URISyntaxException gives an empty list. Any other IllegalArgumentException is rethrown.
     */
    private List<String> fetchMapNames() {
        List<String> mapNames = new ArrayList<String>();
        StringBuilder fetchUrlBuilder = new StringBuilder(serviceRootUrl);
        fetchUrlBuilder.append(mapsPath);
        fetchUrlBuilder.append(".json");
        Request request = new Request(getMethod, fetchUrlBuilder.toString());
        List<ChildResourceInfo> childList;
        try {
            childList = executeRequestForList(request, ChildResourceInfo.class, RestProviderBase.CacheModel.WHENDISCONNECTED, getClient(defaultTimeout));
            if (childList == null) {
                return mapNames;
            }
            for (ChildResourceInfo child : childList) {
                mapNames.add(child.name);
            }
        } catch (RestProviderBase.RestRequestException e) {
            logger.error(e.getMessage(), e);
            return mapNames;
        } catch (IllegalArgumentException e) {
            Throwable cause = e.getCause();
            if (cause instanceof URISyntaxException) {
                return mapNames;
            }
            throw e;
        } finally {
            request.release();
        }
        return mapNames;
    }

    /**
     * The timeout takes effect only when the client is first created; later calls reuse that
     * client.
     */
    private Client getClient(String timeOut) {
        if (this.client == null) {
            this.client = newAndSetClient(timeOut);
        }
        return this.client;
    }

    /**
     * Ensures the site ends in "/" and turns backslash separators into "/". For example,
     * "resources\World\T\_5.png" becomes "resources/World/T/_5.png" before encoding.
     */
    private String toOutputUrl(String actualOutputFile) {
        String imageOutputSite = this.setting.getOutputSite();
        if (!imageOutputSite.endsWith("/")) {
            imageOutputSite = imageOutputSite + "/";
        }
        actualOutputFile = actualOutputFile.replaceAll("\\\\", "/");
        return imageOutputSite + Tool.encodeURLWithUTF8(actualOutputFile);
    }

    /**
     * Builds "resources/<map>/<type>/_<hash>.<format>" with File.separator. The hash is
     * style.hashCode() plus the hashCode of ",<width>,<height>", e.g. ",16,16", and the int
     * addition may wrap. The same style and size always map to the same file, which getResource
     * overwrites.
     */
    private String buildResourceFileName(String mapName, ResourceParameter resourceParameter) {
        Style style = resourceParameter.style;
        int picWidth = resourceParameter.width;
        int picHeight = resourceParameter.height;
        ResourceType resourceType = resourceParameter.type;
        String postfix = resourceParameter.outputOption.format.name();

        StringBuilder tagBuilder = new StringBuilder();
        tagBuilder.append(RestMapProvider.resourcesKey);
        tagBuilder.append(File.separator);
        // A non-blank map name in the parameter wins over the method argument.
        if (StringUtils.isNotBlank(resourceParameter.mapName)) {
            tagBuilder.append(resourceParameter.mapName);
        } else {
            tagBuilder.append(mapName);
        }
        tagBuilder.append(File.separator);
        tagBuilder.append(resourceType.name());
        tagBuilder.append(File.separator);

        int hashCode = style.hashCode();
        StringBuilder tag = new StringBuilder();
        tag.append(",");
        tag.append(picWidth);
        tag.append(",");
        tag.append(picHeight);
        hashCode += tag.toString().hashCode();

        tagBuilder.append("_");
        tagBuilder.append(hashCode);
        tagBuilder.append(".");
        tagBuilder.append(postfix.toLowerCase());

        return tagBuilder.toString();
    }

    /**
     * GETs root/maps/<name>/symbol.<postfix> with the resource type, the style as URL-encoded
     * JSON, the size and transparency. If the style text cannot be read, "&style=" has already
     * been appended and stays empty.
     */
    private String buildSymbolUrl(String mapName, ResourceParameter resourceParameter) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.serviceRootUrl);
        builder.append("/maps/");
        builder.append(mapName);
        builder.append("/symbol.").append(getImagePostfix(resourceParameter.outputOption)).append("?");
        builder.append("resourceType=").append(urlEncode(resourceParameter.type.toString()));
        Representation representation = jsonEncoder.toRepresentation(MediaType.APPLICATION_JSON, resourceParameter.style);
        try {
            builder.append("&style=").append(urlEncode(representation.getText()));
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("RestMapProvider.IOException"), e);
        }
        builder.append("&picWidth=").append(resourceParameter.width);
        builder.append("&&picHeight=").append(resourceParameter.height);
        builder.append("&transparent=").append(resourceParameter.outputOption.transparent);
        return builder.toString();
    }

    /**
     * A null option falls back to DEFAULT's postfix.
     */
    private String getImagePostfix(ImageOutputOption outputOption) {
        if (outputOption == null) {
            return OutputFormat.DEFAULT.postfix();
        }
        return outputOption.format.postfix();
    }

    /**
     * Sends the same query as buildSymbolUrl but to symbol.json. The reply is expected to carry
     * resourceImageUrl, and a reply with a "success" key is turned into an
     * IllegalArgumentException with its errorMsg. A request error handled without a throw gives
     * null.
     */
    private String fetchSymbolImageUrl(String mapName, ResourceParameter resourceParameter) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.serviceRootUrl);
        builder.append(mapsPath);
        builder.append("/");
        builder.append(mapName);
        builder.append("/symbol").append(".json").append("?");
        builder.append("resourceType=").append(urlEncode(resourceParameter.type.toString()));
        Representation representation = jsonEncoder.toRepresentation(MediaType.APPLICATION_JSON, resourceParameter.style);
        try {
            builder.append("&style=").append(urlEncode(representation.getText()));
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("RestMapProvider.IOException"), e);
        }
        builder.append("&picWidth=").append(resourceParameter.width);
        builder.append("&&picHeight=").append(resourceParameter.height);
        builder.append("&transparent=").append(resourceParameter.outputOption.transparent);

        Request request = new Request(getMethod, builder.toString());
        try {
            String resultStr = executeRequestForText(request);
            JSONObject jsonObject = new JSONObject(resultStr);
            if (jsonObject.has("success")) {
                String errorMsg = ((JSONObject) jsonObject.get("error")).getString("errorMsg");
                throw new IllegalArgumentException(errorMsg);
            }
            return jsonObject.getString("resourceImageUrl");
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            request.release();
        }

        return null;
    }

    /**
     * Returns the input unchanged when UTF-8 encoding is unavailable.
     */
    private String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("encoding utf-8 is not supported", e);
        }
        return url;
    }

    /**
     * Null measureParam throws. Points are turned into JSON and then passed through toJsonString;
     * null or empty points leave point2Ds= empty. The URL looks like
     * root/maps/<name>/<type>.json?point2Ds=...&unit=<unit>.
     */
    private MeasureResult measure(String mapName, Point2D[] point2Ds, MeasureParameter measureParam, String measureType) {
        checkParameterNull(mapName, mapNameKey);
        if (measureParam == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(RMPResource.PARAM_NULL, new Object[]{"measureParam"}));
        }
        String point2DsParam = "";
        if (point2Ds != null && point2Ds.length > 0) {
            Representation representation = jsonEncoder.toRepresentation(MediaType.APPLICATION_JSON, point2Ds);
            try {
                point2DsParam = toJsonString(representation.getText());
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        StringBuilder fetchUrlBuilder = new StringBuilder();
        fetchUrlBuilder.append(serviceRootUrl).append(mapsPath).append("/").append(mapName).append("/").append(measureType).append(".json")
                .append(queryMark).append("point2Ds").append("=").append(point2DsParam).append("&").append("unit=").append(measureParam.unit);
        Request request = new Request(Method.GET, fetchUrlBuilder.toString());
        MeasureResult result = null;
        try {
            result = executeRequest(request, MeasureResult.class);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        } finally {
            request.release();
        }
        return result;
    }


    /**
     * A non-null mode sends spatialQueryMode with SpatialQuery. Otherwise the distance goes out
     * with DistanceQuery; for example, a distance of 100 gives a body with "distance":100. Every
     * body carries the encoded parameter set and geometry.
     */
    private QueryResult query(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode, double distance,
                              QueryParameterSet queryParameterSet) {
        checkParameterNull(mapName, mapNameKey);
        checkParameterNull(geometry, geometryKey);
        checkParameterNull(queryParameterSet, queryParameterSetKey);

        StringBuilder queryUrlBuilder = new StringBuilder();
        queryUrlBuilder.append(serviceRootUrl).append(mapsPath).append("/").append(mapName).append(queryResultsPath).append(".java")
                .append(queryMark).append("returnContent").append(trueParamSuffix);
        Request request = new Request(Method.POST, queryUrlBuilder.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            if (spatialQueryMode != null) {
                jsonObject.put("spatialQueryMode", spatialQueryMode);
                jsonObject.put(queryModeKey, QueryMode.SpatialQuery);
            } else {
                jsonObject.put(DISTANCE, distance);
                jsonObject.put(queryModeKey, QueryMode.DistanceQuery);
            }
            jsonObject.put(queryParametersKey, this.jsonConverter.toFormatedObject(queryParameterSet));
            jsonObject.put(geometryKey, jsonConverter.toFormatedObject(geometry));
        } catch (JSONException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
        request.setEntity(new JsonRepresentation(jsonObject));
        return executeQuery(request);
    }

    /**
     * Returns null when no cached file exists. A null return type counts as URL. URL fills
     * imageUrl, BINARY reads the bytes, and other types get a MapImage with neither field set. A
     * read failure is logged and leaves imageData null.
     */
    private MapImage getCachedMapImage(MapParameter mapParameter, ImageOutputOption hcOption) {
        ImageCacheHelper imageCacheHelper = new ImageCacheHelperImpl(Tool.getOutputPath(setting.getOutputPath()), setting.getOutputSite());
        String cachedImageFile = imageCacheHelper.getImageFileName(mapParameter, hcOption);
        File file = new File(cachedImageFile);

        if (file.exists()) {
            MapImage mapImage = new MapImage();
            mapImage.mapParam = mapParameter;
            ReturnType returnType = ReturnType.URL;
            if (mapParameter.returnType != null) {
                returnType = mapParameter.returnType;
            }

            if (ReturnType.URL.equals(returnType)) {
                mapImage.imageUrl = imageCacheHelper.pathToUrl(file.getPath());
            }

            if (ReturnType.BINARY.equals(returnType)) {
                try {
                    mapImage.imageData = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }

            return mapImage;
        } else {
            return null;
        }
    }

    /**
     * Starts true. A 404 from the capability endpoint sets it false, and from then on support
     * returns true without asking. Any other error sets it back to true and returns false.
     */
    private volatile boolean capabilitySupported = true;
    @Override
    public boolean support(String mapname, MapCapability capability) {
        if (!capabilitySupported) {
            return true;
        }
        StringBuilder url = new StringBuilder(this.serviceRootUrl);
        url.append(mapsPath + "/").append(mapname).append("/capability").append(".json?").append("capability=").append(capability.name());
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequest(request, Boolean.class, true).booleanValue();
        } catch (RestProviderBase.RestRequestException e) {
            if (404 == e.code) {
                capabilitySupported = false;
                return true;
            }
            capabilitySupported = true;
            logger.warn(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Puts the resource parameter and the points into the query as fastjson-style JSON from
     * JsonConverter.toJson. Null points leave "&points=" empty, and a request error gives null.
     */
    @Override
    public byte[] getResource(String mapName, ResourceParameter resourceParameter, Point2D[] points) {
        StringBuilder url = new StringBuilder();
        url.append(this.serviceRootUrl);
        url.append(mapsPath + "/");
        url.append(mapName);
        url.append("/tileFeature/symbols");
        url.append(".json");
        url.append("?");
        url.append("resourceParameter=");
        url.append(JsonConverter.toJson(resourceParameter));
        url.append("&points=");
        if (points != null) {
            url.append(JsonConverter.toJson(points));
        }
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequestForByteArray(request, true);
        } catch (RestRequestException e) {
            this.handleExeption(e);
        }
        return null;
    }

    /**
     * layerNames is sent as a JSON array only when non-empty, and type is appended as "&type="
     * even when it is the first parameter. The reply is wrapped in VectorStyleForReturn even when
     * it decodes to null.
     */
    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
        StringBuilder url = new StringBuilder();
        url.append(this.serviceRootUrl);
        url.append(mapsPath + "/");
        url.append(mapName);
        url.append("/tileFeature/vectorstyles");
        url.append(".json");
        url.append("?");
        if (ArrayUtils.isNotEmpty(layerNames)) {
            url.append("layerNames=");
            url.append(JsonConverter.toJson(layerNames));
        }
        if (type != null) {
            url.append("&type=");
            url.append(type.name());
        }
        Request request = new Request(getMethod, url.toString());
        try {
            VectorStyleQueryResult result = executeRequest(request, VectorStyleQueryResult.class, false);
            return new VectorStyleForReturn(result);
        } catch (RestRequestException e) {
            this.handleExeption(e);
        }
        return null;
    }

    /**
     * Builds the same request as the name-based overload, with every value taken from the
     * parameter object.
     */
    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
        StringBuilder url = new StringBuilder();
        url.append(this.serviceRootUrl);
        url.append(mapsPath + "/");
        url.append(vectorStyleParameter.mapName);
        url.append("/tileFeature/vectorstyles");
        url.append(".json");
        url.append("?");
        if (ArrayUtils.isNotEmpty(vectorStyleParameter.layerNames)) {
            url.append("layerNames=");
            url.append(JsonConverter.toJson(vectorStyleParameter.layerNames));
        }
        if (vectorStyleParameter.type != null) {
            url.append("&type=");
            url.append(vectorStyleParameter.type.name());
        }
        Request request = new Request(getMethod, url.toString());
        try {
            VectorStyleQueryResult result = executeRequest(request, VectorStyleQueryResult.class, false);
            return new VectorStyleForReturn(result);
        } catch (RestRequestException e) {
            this.handleExeption(e);
        }
        return null;
    }

    /**
     * Adapts a decoded VectorStyleQueryResult to VectorStyle. A null result gives a null style
     * string and the cartoCSS type.
     */
    private class VectorStyleForReturn implements VectorStyle {

        VectorStyleQueryResult result;

        VectorStyleForReturn(VectorStyleQueryResult result) {
            this.result = result;
        }

        @Override
        public String toStyleString() {
            return result == null ? null : result.style;
        }

        @Override
        public VectorStyleType getVectorStyleType() {
            return result == null ? VectorStyleType.cartoCSS : result.type;
        }

        @Override
        public ResourceParameter[] getSymbols() {
            return null;
        }

        /**
         * Parses the style string with fastjson, so a non-JSON style such as CartoCSS text makes
         * this call fail.
         */
        @Override
        public com.alibaba.fastjson.JSONObject toJsonObject() {
            return com.alibaba.fastjson.JSONObject.parseObject(this.toStyleString());
        }
    }

    /**
     * Stops the lazily created client only if one exists; a failure to stop is logged.
     */
    @Override
    public void dispose() {
        if (null != this.client) {
            try {
                this.client.stop();
            } catch (Exception e) {
                logger.error(message.getMessage("STOP_CLIENT_EXCEPTION", e.getMessage()));
            }
        }
    }

    public boolean updateMap(MapParameter mapParameter) {
        throw new UnsupportedOperationException("updateMap unsupported!");
    }

    /**
     * Decodes root/maps/<name>/prjCoordSys/projection/extent.json as a Rectangle2D, and gives null
     * after a handled request error.
     */
    @Override
    public Rectangle2D getProjectionExtent(String mapName) {
        StringBuilder url = new StringBuilder(serviceRootUrl);
        url.append(mapsPath + "/").append(mapName).append("/prjCoordSys/projection/extent").append(".json");
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequest(request, Rectangle2D.class, false);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }

    /**
     * Lists sprite names from tileFeature/mvtSprites.json, and gives null after a handled request
     * error.
     */
    public String[] listMVTSprites(MapParameter mapParameter) {
        StringBuilder url = new StringBuilder(serviceRootUrl);
        url.append(mapsPath + "/").append(mapParameter.name).append("/tileFeature/mvtSprites").append(".json");
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequest(request, String[].class, false);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }

    /**
     * Returns the sprite's JSON description as a string from mvtSprites/<spriteName>.json.
     */
    public String getMVTSpriteJson(MapParameter mapParameter, String spriteName) {
        StringBuilder url = new StringBuilder(serviceRootUrl);
        url.append(mapsPath + "/").append(mapParameter.name).append("/tileFeature/mvtSprites/").append(spriteName).append(".json");
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequest(request, String.class, false);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }

    /**
     * Fetches the sprite sheet image bytes from mvtSprites/<spriteName>.png.
     */
    public byte[] getMVTSpriteResource(MapParameter mapParameter, String spriteName) {
        StringBuilder url = new StringBuilder(serviceRootUrl);
        url.append(mapsPath + "/").append(mapParameter.name).append("/tileFeature/mvtSprites/").append(spriteName).append(".png");
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequestForByteArray(request);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }

    public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet queryParameterSet) {
        return null;
    }

    /**
     * Always queries the first listed map, giving
     * root/maps/<first>/tileFeature/sdffonts/<fontstack>/<range>.bpf. getNames fills the list if
     * needed.
     */
    public byte[] getSDFFonts(String fontstack, String range) {
        String mapName = getNames().get(0);
        StringBuilder url = new StringBuilder(serviceRootUrl);
        url.append(mapsPath + "/").append(mapName).append("/tileFeature/sdffonts/").append(fontstack).append("/").append(range).append(".bpf");
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequestForByteArray(request);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }


    /**
     * MVTTile requests .mvt and wraps the raw bytes in a new VectorTileData. Any other tile type
     * requests .json and decodes it. The query starts with "?&" and sends origin as fastjson JSON.
     */
    public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) {
        String format = null;
        if (vectorTileParameter.tileType == TileType.MVTTile)
            format = "mvt";
        else
            format = "json";
        StringBuilder url = new StringBuilder(serviceRootUrl);

        url.append(mapsPath + "/").append(vectorTileParameter.name).append("/tileFeature").append(".").append(format).append("?").
                append("&cacheEnable=").append(vectorTileParameter.cacheEnabled).
                append("&returnAttributes=").append(vectorTileParameter.returnAttributes).
                append("&width=").
                append(vectorTileParameter.viewer.getWidth()).append("&height=").append(vectorTileParameter.viewer.getHeight()).
                append("&x=").append(vectorTileParameter.x).append("&y=").append(vectorTileParameter.y).
                append("&scale=").append(vectorTileParameter.scale).
                append("&origin=").append(JSON.toJSONString(vectorTileParameter.originPoint));
        Request request = new Request(getMethod, url.toString());
        try {
            if ("mvt".equals(format)) {
                VectorTileData vectorTileData = new VectorTileData();
                vectorTileData.tileData = executeRequestForByteArray(request, false);
                return vectorTileData;
            } else
                return executeRequest(request, VectorTileData.class, false);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }

    public void updateVectorStyle(String layerName, VectorStyleType type, String style) {

    }

    /**
     * Uses the first entry of the mapNames field directly, so getNames must have filled it. The
     * request always ends in ".png".
     */
    public byte[] getSymbolData(String symbolId, OutputFormat format) {
        StringBuilder url = new StringBuilder(serviceRootUrl);
        url.append(mapsPath + "/").append(mapNames.get(0)).append("/tileFeature/symbols/").append(symbolId).append(".png");
        Request request = new Request(getMethod, url.toString());
        try {
            return executeRequestForByteArray(request);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }

    /**
     * A blank z selects the bounds form, where viewBounds are sent as "left,bottom,right,top".
     * Otherwise the tile is addressed by x, y and z. Both forms send returnAttributes and the
     * viewer size.
     */
    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
        StringBuilder url;
        if (StringUtils.isBlank(vectorTileParameter.z)) {
            Rectangle2D viewBounds = vectorTileParameter.viewBounds;
            url = new StringBuilder(serviceRootUrl);
            url.append(mapsPath + "/").append(vectorTileParameter.name).append("/tileFeature").append(".mvt?").
                    append("returnAttributes=").append(vectorTileParameter.returnAttributes).
                    append("&width=").
                    append(vectorTileParameter.viewer.getWidth()).append("&height=").append(vectorTileParameter.viewer.getHeight()).
                    append("&viewBounds=").append(viewBounds.getLeft()).append(",").append(viewBounds.getBottom()).append(",")
                    .append(viewBounds.getRight()).append(",").append(viewBounds.getTop());
        } else {
            url = new StringBuilder(serviceRootUrl);
            url.append(mapsPath + "/").append(vectorTileParameter.name).append("/tileFeature").append(".mvt?").
                    append("returnAttributes=").append(vectorTileParameter.returnAttributes).
                    append("&width=").
                    append(vectorTileParameter.viewer.getWidth()).append("&height=").append(vectorTileParameter.viewer.getHeight()).
                    append("&x=").append(vectorTileParameter.x).append("&y=").append(vectorTileParameter.y)
                    .append("&z=").append(vectorTileParameter.z);
        }
        Request request = new Request(getMethod, url.toString());

        try {
            return executeRequestForByteArray(request);
        } catch (RestProviderBase.RestRequestException e) {
            handleExeption(e);
        }
        return null;
    }
}
