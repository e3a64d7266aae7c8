/*
 * Builds a UTFGrid for one map tile. The request parameters become a MapParameter, and a per-scale
 * TileInfo gives the resolution and the full map bounds. The tile column x and row y are then
 * turned into a view rectangle and a center, and the map component renders the grid. The
 * constructor resolves the map name and the map component, which every later call relies on, and
 * it requires the temporary object repository. TileInfo values live in a static synchronized cache
 * shared by all instances, and each missing key is filled by rendering one probe image. For HTML
 * responses the result is a map holding the grid as JSON plus the inputs that produced it.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.UTFGridTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * UTFGrid 资源
 */
public class UTFGridResource extends SimpleAlgorithmResultResourceBase {
    /**
     * The logger is shared by all instances and resolves its messages with the JVM default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(UTFGridResource.class);
    /**
     * This bundle supplies the localized texts for the warnings and exception messages raised in
     * this class.
     */
    private ResourceManager resourceManager = new ResourceManager(
            "resource/MappingResources");
    /**
     * Holds the trimmed map name from the request. It can stay null or empty, because the
     * constructor only logs a warning in that case.
     */
    protected String mapName = null;
    // 地图服务实现类
    protected Map mapComponent = null;
    protected MappingUtil mappingUtil = null;

    public static final String SCALEPARAM = "scale";
    public static final String VIEWERPARAM = "viewer";

    public static final String WIDTHPARAM = "width";
    public static final String HEIGHTPARAM = "height";

    private static final String ORIGINPARAM = "origin";

    public static final String LAYERSIDPARAM = "layersID";
    public static final String PRJCOORDSYSPARAM = "prjCoordSys";
    private static final String CUSTOMPARAMSPARAM = "customParams";
    private static final String CLIPREGIONPARAM = "clipRegion";

    /**
     * 瓦片参数缓存
     */
    private static java.util.Map<MappingUtil.TileBoundsKey, MappingUtil.TileInfo> tileInfoCache = Collections.synchronizedMap(new WeakHashMap<MappingUtil.TileBoundsKey, MappingUtil.TileInfo>());

    /**
     * 构造方法
     *
     * @param context  解析请求的上下文
     * @param request  客户端请求
     * @param response 服务端Response
     */
    public UTFGridResource(Context context, Request request,
                           Response response) {
        super(context, request, response);
        // MappingUtil is created before anything else, because reading the map name, the component
        // and the current status all go through it.
        this.mappingUtil = new MappingUtil(this);
        // 获取mapName
        this.mapName = this.mappingUtil.getMapName(request);
        // A missing or empty map name does not stop construction. The name is only trimmed when it
        // is present.
        if (this.mapName == null || this.mapName.equals("")) {
            logger.warn(resourceManager.getMessage(MapRestResource.paramNull.name(), "mapName"));
        } else {
            this.mapName = this.mapName.trim();
        }
        // 获取 MapComponent 实例
        this.mapComponent = this.mappingUtil.getMapComponent(this.mapName);
        // 检查临时资源仓库是否已初始化
        if (this.getRestContext().getTempObjRepository() == null) {
            // getCurrentParameter later reads the repository, so construction fails early with
            // IllegalStateException when it is absent.
            throw new IllegalStateException(resourceManager.getMessage(MapRestResource.repositoryNotInited.name()));
        }
    }

    /**
     * Removes the XML types from the list the parent returns, changing that list in place. A null
     * list is returned unchanged.
     */
    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // 获取父类支持的MediaType
        List<MediaType> mediaTypes = super.getSupportedMediaTypes();
        if (mediaTypes != null) {
            // UTFGrid 无法转成xml
            if (mediaTypes.contains(MediaType.APPLICATION_XML)) {
                mediaTypes.remove(MediaType.APPLICATION_XML);
            }
            if (mediaTypes.contains(MediaType.TEXT_XML)) {
                mediaTypes.remove(MediaType.TEXT_XML);
            }
        }
        return mediaTypes;
    }

    /**
     * Turns the parsed parameters into a positioned MapParameter for one tile, asks the map
     * component for the UTFGrid, and returns either the raw result or, for HTML, a map of display
     * values. A MapException becomes an HTTP 500. Other runtime exceptions propagate unchanged.
     */
    @Override
    protected Object runArithMetic(java.util.Map params) {
        UTFGridResult utfGridResult = null;
        //HTML格式下添加转换后（有值）的json串方便用户直接查看,其他格式（返回）不变
        Object obj = utfGridResult;
        int width = getIntParam(WIDTHPARAM, params);
        int height = getIntParam(HEIGHTPARAM, params);
        // 获取当前的MapParameter
        MapParameter mapParam = getCurrentParameter(params);
        // The scale defaults to the current map scale. A scale parameter overrides it through
        // toString and parseDouble, so a non-numeric value throws NumberFormatException.
        double scale = mapParam.scale;
        if (params.get(SCALEPARAM) != null) {
            scale = Double.parseDouble(params.get(SCALEPARAM).toString());
        }
        // Only the width is passed as the tile size. The probe image used to derive the resolution
        // is square.
        MappingUtil.TileInfo tileInfo = getTileInfo(scale, width, mapParam);
        // Gives one tile's span in map units as resolution times pixel count. For example, a
        // resolution of 10 units per pixel and a width of 256 give 2560.
        double tileWidthOnScreen = LargeDouble.multi(tileInfo.resolution, width);
        double tileHeightOnScreen = LargeDouble.multi(tileInfo.resolution, height);

        boolean random = getBooleanParam("random", params);
        // The column index comes from x. When x is absent and random is true, a random index is
        // drawn within the number of tiles across the full bounds. Otherwise it is 0.
        long x = getLongParam("x", params, tileInfo.entireBounds.width(),
                tileWidthOnScreen, random);
        long y = getLongParam("y", params, tileInfo.entireBounds.height(),
                tileHeightOnScreen, random);

        int pixCell = getPixCell(params);
        Rectangle2D entireBounds = tileInfo.entireBounds;
        Point2D originPoint = getOrigin(params);
        // Without an origin parameter, tiles are counted from the top-left corner of the full map
        // bounds.
        if (originPoint == null) {
            originPoint = new Point2D(entireBounds.getLeft(), entireBounds.getTop());
        }
        mapParam.viewBounds = TileTool.getBounds(x, y, tileInfo.resolution, width, height, originPoint);
        // Puts the center in the middle of tile x. For example, with origin x 0, tile span 2560
        // and x 2, the center is 0 + 2.5 × 2560 = 6400.
        double centerX = LargeDouble.add(originPoint.x,
                LargeDouble.multi((double) x + 0.5,
                        tileWidthOnScreen));
        // Y is subtracted because rows count downward from the origin's top edge. With origin y
        // 10000, span 2560 and y 1, the center is 10000 − 1.5 × 2560 = 6160.
        double centerY = LargeDouble.sub(originPoint.y,
                LargeDouble.multi((double) y + 0.5,
                        tileHeightOnScreen));
        mapParam.center = new Point2D(centerX, centerY);
        // The rendering is set to align by the center and scale computed here. No image is
        // requested, and the viewer is sized to the tile's pixels.
        mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        mapParam.returnImage = false;
        mapParam.viewer.leftTop = new Point(0, 0);
        mapParam.viewer.rightBottom = new Point(width, height);

        // The layer comes from the first layerNames entry, or else from the first sublayer of the
        // first map layer.
        String layerID = getLayerName(params, mapParam);
        // The grid parameter combines the pixel cell size, the layer, the first filter, the origin
        // and the positioned map parameter.
        UTFGridParameter gridParam = UTFGridTool.getGridParameter(pixCell, layerID, getFilter(params), originPoint, mapParam);
        gridParam.setCustomParams(getStringParam(CUSTOMPARAMSPARAM, params));
        // A clip region is attached only when the key is present. A present key with a null value
        // sets null.
        if (params.containsKey(CLIPREGIONPARAM)) {
            gridParam.setClipRegion((Geometry) params.get(CLIPREGIONPARAM));
        }
        try {
            utfGridResult = mapComponent.getUTFGrid(gridParam);

        } catch (MapException e) {
            // The component error is logged and rethrown as an HTTP 500 that carries the original
            // message and cause.
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        obj = utfGridResult;
        // add json string
        if (this.mappingUtil.isHtmlMediaTypeReturn()) {
            java.util.Map temp = new HashMap();
            JsonConverter jsonConverter = new JsonConverter();
            temp.put("utfGrid", jsonConverter.toJson(utfGridResult));
            temp.put("supportedEpsgCodes", getSupportedEpsgCodes(mapParam.prjCoordSys));
            temp.put("x", x);
            temp.put("y", y);
            temp.put("width", width);
            temp.put("height", height);
            temp.put("pixCell", pixCell);
            temp.put("layerName", layerID);
            temp.put("mapParameter", mapParam);
            obj = temp;
        }
        return obj;
    }

    /**
     * @return 返回自定义参数Map
     */
    @Override
    public java.util.Map<Object, Object> getCustomVariableMap() {
        // Exposes the default map's coordinate system to the response template. If the default
        // parameter lookup fails, the result is an HTTP 500.
        java.util.Map<Object, Object> data = new HashMap<Object, Object>();
        data.put("defaultMapPrjCoordSys", getDefaultMapParameter().prjCoordSys);
        return data;
    }

    /**
     * 获取地图参数:调用了MapComponent的getDefaultMapParameter(mapName)方法
     */
    protected MapParameter getDefaultMapParameter() {
        MapParameter mps = null;
        // Any exception from the component, not only MapException, is wrapped in an HTTP 500 that
        // carries a localized message and the original cause.
        try {
            mps = this.mapComponent
                    .getDefaultMapParameter(this.mapName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    this.resourceManager
                            .getMessage(MapRestResource
                                    .ImageResourceBaseGetDefaultMapParameterByMapNameFail
                                    .name()), e);
        }
        return mps;
    }

    /**
     * 返回当前MapParam
     */
    protected MapParameter getCurrentParameter(java.util.Map params) {
        // Starts from the map's current status. MappingUtil then merges in the request parameters,
        // using the temporary object repository.
        MapParameter mapParameter = this.mappingUtil
                .getCurrentMapStatus(this.mapName);
        TempObjRepository repository = getRestContext()
                .getTempObjRepository();
        MapParameter outputParam = this.mappingUtil.getOutputParamFormRequest(
                mapParameter, params, repository);
        return outputParam;
    }

    /**
     * Returns the full bounds and units-per-pixel resolution for a coordinate system, scale and
     * map name. The cache is checked first, and only on a miss is a tileSize-square probe image
     * rendered, once per key. Failures throw IllegalStateException and are not cached, so the next
     * call tries again.
     */
    private MappingUtil.TileInfo getTileInfo(double scaleDenominator, int tileSize, MapParameter mapParameter) {
        MappingUtil.TileBoundsKey key = new MappingUtil.TileBoundsKey(mapParameter.prjCoordSys, scaleDenominator, mapParameter.name);

        // This fast path reads without taking the lock. The synchronized map still makes the
        // single get call atomic.
        MappingUtil.TileInfo bounds = tileInfoCache.get(key);
        if (bounds != null) {
            return bounds;
        }

        // Double-checked under the lock so only one thread renders the probe image for a missing
        // key; the first read goes through the synchronized map without holding this block.
        synchronized (tileInfoCache) {
            bounds = tileInfoCache.get(key);
            if (bounds != null) {
                return bounds;
            }

            // The probe works on a new MapParameter built from the caller's one. Caching is turned
            // off and the parameter is set to a square viewer, the requested scale,
            // center-and-scale alignment and no returned image.
            MapParameter param = new MapParameter(mapParameter);
            param.cacheEnabled = false;
            param.viewer = new Rectangle(0, 0, tileSize, tileSize);
            param.scale = scaleDenominator;
            param.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            param.returnImage = false;

            ImageOutputOption imageOutputOption = new ImageOutputOption();
            try {
                MapImage mapImage = mapComponent.getMapImage(param, imageOutputOption);
                // A missing image, image parameter or view bounds is treated as a failure for this
                // map and scale.
                if (mapImage == null || mapImage.mapParam == null
                        || mapImage.mapParam.viewBounds == null) {
                    throw new IllegalStateException(resourceManager.getMessage(MapRestResource.getTileBoundsFailed.name(),
                            mapName, String.valueOf(scaleDenominator)));
                }

                Rectangle2D viewBounds = mapImage.mapParam.viewBounds;
                Rectangle2D entireBounds = mapImage.mapParam.bounds;
                // The resolution is the probe's view width divided by its pixel width. For
                // example, view bounds 2560 units wide on a 256-pixel viewer give 10 units per
                // pixel.
                bounds = new MappingUtil.TileInfo(entireBounds, LargeDouble.divide(viewBounds.width(), tileSize, 22));
            } catch (MapException e) {
                throw new IllegalStateException(resourceManager.getMessage(MapRestResource.getTileBoundsFailed.name(),
                        mapName, String.valueOf(scaleDenominator)), e);
            }

            // Only successful lookups are stored. Because the keys are weak, the garbage collector
            // may drop an entry, and the next call then renders a new probe.
            tileInfoCache.put(key, bounds);
            return bounds;
        }
    }

    /**
     * Returns 256 when the parameter is absent or null. A value that is not an Integer fails the
     * cast, is logged at debug level, and also yields 256.
     */
    private int getIntParam(String paramName, java.util.Map params) {
        int defaultWidth = 256;
        if (params.containsKey(paramName) && params.get(paramName) != null) {
            try {
                defaultWidth = (Integer) params.get(paramName);
            } catch (Exception e) {
                logger.debug(this.resourceManager.getMessage(
                        MapRestResource.PARAM_PARSEINT_FAILED, new Object[]{
                                paramName
                        }));
            }
        }
        return defaultWidth;
    }

    private int getPixCell(java.util.Map params) {
        // A given pixCell always wins. Without one, the cell size is 4, or 8 for HTML output. A
        // value that is not an Integer keeps 4.
        int pixCell = 4;
        if (params.containsKey("pixCell") && params.get("pixCell") != null) {
            try {
                pixCell = (Integer) params.get("pixCell");
            } catch (Exception ex) {
                logger.debug(this.resourceManager.getMessage(
                        MapRestResource.PARAM_PARSEINT_FAILED, new Object[]{
                                "pixCell"
                        }));
            }
        } else if (this.mappingUtil.isHtmlMediaTypeReturn()) {
            pixCell = 8;
        }
        return pixCell;
    }

    /**
     * The last two arguments receive the full bounds extent and one tile's span, so the bound
     * passed to getRandomLong is the tile count along that axis. For example, 25600 / 2560 gives
     * 10. A given value must be a Long; otherwise 0 is kept.
     */
    private long getLongParam(String paramName, java.util.Map params, double tileWidthTimes, double resolution,
                              boolean random) {

        long defaultWidth = 0;
        if (params.containsKey(paramName) && params.get(paramName) != null) {

            try {
                defaultWidth = (Long) params.get(paramName);
            } catch (Exception e) {
                logger.debug(this.resourceManager.getMessage(
                        MapRestResource.PARAM_PARSEINT_FAILED, new Object[]{
                                paramName
                        }));
            }
        } else if (random) {
            defaultWidth = MappingUtil.getRandomLong(LargeDouble.divide(tileWidthTimes, resolution));
        }
        return defaultWidth;
    }

    private boolean getBooleanParam(String paramName, java.util.Map params) {

        boolean defaultWidth = false;
        if (params.containsKey(paramName) && params.get(paramName) != null) {
            Object obj = params.get(paramName);
            // Only a real Boolean counts. A string such as "true" leaves the result false.
            if (obj instanceof Boolean) {
                defaultWidth = (Boolean) obj;
            }
        }
        return defaultWidth;
    }

    private String getStringParam(String paramName, java.util.Map params) {
        // Any non-null value is turned into text with toString. A missing key or a null value
        // gives null.
        if (params.containsKey(paramName) && params.get(paramName) != null) {
            return params.get(paramName).toString();
        }
        return null;
    }

    private Point2D getOrigin(java.util.Map params) {
        Point2D result = null;
        if (params.containsKey(ORIGINPARAM) && params.get(ORIGINPARAM) != null) {
            Object obj = params.get(ORIGINPARAM);
            // A value that is not a Point2D is ignored, so the caller falls back to the top-left
            // corner of the full bounds.
            if (obj instanceof Point2D) {
                result = (Point2D) obj;
            }
        }
        return result;
    }

    private String getLayerName(java.util.Map params, MapParameter mapParameter) {
        String layerName = null;
        Object obj = params.get("layerNames");
        if (obj == null) {
            // An empty layer list or sublayer list throws IndexOutOfBoundsException here.
            layerName = mapParameter.layers.get(0).subLayers.get(0).name;
        } else {
            // Only the first requested layer name is used, and the rest are ignored. An empty
            // array throws ArrayIndexOutOfBoundsException.
            String[] filterArrary = (String[]) obj;
            layerName = filterArrary[0];
        }
        return layerName;
    }

    private String getFilter(java.util.Map params) {
        String filter = null;
        Object obj = params.get("filters");
        if (obj != null) {
            // Only the first filter expression is passed on.
            String[] filterArrary = (String[]) obj;
            filter = filterArrary[0];
        }
        return filter;
    }

    /**
     * No checks are made here. Values that are absent or of the wrong type are handled by the
     * getters' defaults or fail later in runArithMetic.
     */
    @Override
    protected void checkUrlParamValid(java.util.Map params) {

    }

    /**
     * @param prjCoordSys 地图坐标系
     */
    private String[] getSupportedEpsgCodes(PrjCoordSys prjCoordSys) {
        // The map's EPSG code is returned as a single text element for the HTML page.
        String epsgCodesStr = String.valueOf(prjCoordSys.epsgCode);
        String[] supportedEpsgCodes = new String[]{
                // EPSG code
                epsgCodesStr
        };
        return supportedEpsgCodes;
    }

    /**
     * These mappings declare the types the base converts URL parameters into. They must match the
     * casts in the getters: int becomes Integer, and long becomes Long for x and y. A mismatch
     * makes those getters silently fall back to their defaults.
     */
    protected java.util.Map<String, Class> createArithParamClassMappings() {
        java.util.Map<String, Class> map = new HashMap<String, Class>();
        map.put(WIDTHPARAM, int.class); // width
        map.put(HEIGHTPARAM, int.class); // height
        map.put("layerNames", String[].class);
        map.put("filters", String[].class);
        map.put("scale", Double.TYPE);
        map.put("pixCell", int.class);
        map.put("x", long.class);
        map.put("y", long.class);
        map.put("origin", Point2D.class);
        map.put(CUSTOMPARAMSPARAM, String.class);
        map.put(CLIPREGIONPARAM, Geometry.class);
        return map;
    }

    @Override
    public boolean isResourceExist() {
        // The resource exists only when the map exists and the component reports UTFGrid support
        // for it.
        if (!this.mappingUtil.isMapExist(this.mapName)) {
            return false;
        }
        return this.mapComponent.support(this.mapName, MapCapability.UTFGrid);
    }

}
