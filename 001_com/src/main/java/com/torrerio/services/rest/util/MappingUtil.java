/*
 * Gives map REST resources shared helpers that turn request values into map rendering parameters,
 * query calls and tile metadata. Static helpers parse layer index strings and image formats, read
 * projection JSON and convert bounds or geometries to longitude/latitude; instance methods depend
 * on the wrapped resource and its RestContext. Components come from the RestContext: a single
 * "restMapComponent" entry takes precedence over the "components" list. getOutputParamFormRequest
 * applies the requested projection first, then the layer selection, then center, scale, viewer and
 * view bounds, and finally picks the rectify type. One static Random is shared by all random
 * helpers, and getTileInfo caches resolutions in a map stored in the RestContext.
 */
package com.torrerio.services.rest.util;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Point2Ds;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.Tileable;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.ResourceStatus;
import com.torrerio.services.rest.ResourceStatusManager;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.QueryMode;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.Request;
import org.restlet.data.CharacterSet;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.util.Series;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;

/**
 * 在创建map api的过程中一些常用的方法
 */
public class MappingUtil {

    /**
     * Shared by every instance and thread; getRandomLong reseeds it on each call, and
     * nextRandomDouble and the random scale and center in getOutputParamFormRequest also draw from
     * it.
     */
    private static Random random = new Random();
    /**
     * Cap on cached tile entries: once the resolution map holds this many, getTileInfo clears the
     * whole map before computing the next entry, rather than evicting single entries.
     */
    public static final int MAX_TILEINFO_COUNT = 100;
    /**
     * RestContext key under which getTileInfo lazily stores the ConcurrentHashMap from
     * TileBoundsKey to TileInfo, so the cache is shared by all MappingUtil instances built over
     * the same context.
     */
    public static final String RESOLUTIONMAP_CONTEXT_KEY = "resolutionMap";
    /**
     * Keys looked up in the already parsed request parameter map; their values are expected to be
     * typed objects such as Double, Integer, Boolean, Point2D or Rectangle2D rather than raw
     * strings.
     */
    public static final String SCALEPARAM = "scale";
    public static final String VIEWERPARAM = "viewer";
    public static final String WIDTHPARAM = "width";
    public static final String HEIGHTPARAM = "height";
    public static final String CACHEENABLEDPARAM = "cacheEnabled";
    public static final String LAYERSIDPARAM = "layersID";
    public static final String VIEWBOUNDSPARAM = "viewBounds";
    public static final String CENTERPARAM = "center";
    public static final String PRJCOORDSYSPARAM = "prjCoordSys";
    public static final String TRANSPARENTPARAM = "transparent";
    public static final String FORECOLORPARAM = "foreColor";
    public static final String BACKCOLORPARAM = "backColor";
    public static final String REFERENCEPARAMKEY = "reference";
    public static final String ELEMENTREMAINKEY = "elementRemain";
    public static final String RANDOMPARAM = "random";
    /**
     * Read from the raw URL parameters, not the parsed map. Boolean.valueOf turns any value other
     * than "true", ignoring case, into false, so it can only switch caching off.
     */
    public static final String HTTPCACHEPARAM = "_cache";
    public static final String LAYERSALL = "_all";
    /**
     * These three keys name the entries of the query parameter map that query() reads for chart
     * and keyword queries.
     */
    public static final String CHARTQUERYPARAMSNAME = "chartQueryParameters";
    public static final String CHARTQUERYLAYERSNAME = "chartLayerNames";
    public static final String KEYWORDSPARAMSNAME = "keywordsQueryParameters";
    /**
     * Category in the TempObjRepository under which saved layer lists are stored; applyLayersParam
     * looks a non-bracketed layersID up under this category.
     */
    public static final String TEMPLAYERSSAVENAME = "tempLayers";

    /**
     * Message key shared by every null-argument check in this class, filled with the name of the
     * offending argument.
     */
    private static final String paramNullName = MapRestResource.paramNull.name();
    /**
     * Path parameter that, when present, overrides the file extension in getOutputFormat and must
     * match an OutputFormat constant exactly.
     */
    private static final String imageFormatParam = "imageFormat";

    private static final ResourceManager resourceManager = new ResourceManager(
            "resource/MappingResources");
    private static final LocLogger logger = LogUtil.getLocLogger(MappingUtil.class,
            resourceManager);
    /**
     * Supplies the RestContext, URL parameters, query form, preferred variant, decoders and
     * current request for every instance method; the constructor guarantees it and its context are
     * non-null.
     */
    private final ResourceBase innerResource;
    /**
     * When true, isDynamicProjectionNeeded always answers false, so a requested projection is only
     * stamped onto a copy of the parameter instead of being re-rendered through the component.
     */
    private final boolean forcedToDontSetDynamicProjection;
    /**
     * Only when true does applyLayersParam honour a bracketed layersID such as "[0:1]"; otherwise
     * a bracketed value leaves the layers untouched.
     */
    private final boolean forcedSetLayersById;

    /**
     *
     * @param restResource
     *            Map相关的Resource实例,包括MapsResource,MapResource,TileImageResource等
     */
    public MappingUtil(ResourceBase restResource) {
        // Both flags default to false: dynamic projection may be applied and bracketed layer lists
        // are ignored.
        this(restResource, false);
    }

    public MappingUtil(ResourceBase restResource, boolean forcedToDontSetDynamicProjection) {
        this(restResource, forcedToDontSetDynamicProjection, false);
    }

    /**
     *
     * @param restResource Map相关的Resource实例
     * @param forcedToDontSetDynamicProjection 强制不设置动态投影
     * @param forcedSetLayersById 强制设置layersId参数的图层顺序。
     */
    public MappingUtil(ResourceBase restResource, boolean forcedToDontSetDynamicProjection,
            boolean forcedSetLayersById) {
        // Both checks run eagerly so later instance methods can call getRestContext without
        // guarding; a missing resource or context fails with IllegalArgumentException at
        // construction.
        if (restResource == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(paramNullName,
                    "innerResource"));
        }
        if (restResource.getRestContext() == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("resource.getRestContext.null"));
        }
        this.innerResource = restResource;
        this.forcedToDontSetDynamicProjection = forcedToDontSetDynamicProjection;
        this.forcedSetLayersById = forcedSetLayersById;
    }

    /**
     * <p>
     * 获取一个随机数。
     * </p>
     *
     * @param border
     *            产生数的上限，开区间
     * @return 不小于0且小于border的随机数
     */
    public static long getRandomLong(double border) {
        // The bound is floored, and a whole-valued border is lowered by one so the result stays
        // strictly below it. Example: border 10.0 gives lBorder 9 and nextInt(10), values 0..9;
        // border 10.5 keeps lBorder 10 and nextInt(11), values 0..10, all below 10.5. A fractional
        // part under 1E-5 counts as whole.
        long lBorder = (long) Math.floor(border);
        if (border - lBorder < 1E-5) {
            lBorder -= 1;
        }
        // The generator is reseeded from its own next value before each draw.
        random.setSeed(random.nextLong());
        // Small bounds use nextInt(lBorder + 1), which includes lBorder itself; larger bounds
        // scale nextDouble and round, which also yields 0..lBorder.
        if (lBorder < Integer.MAX_VALUE - 1) {
            return random.nextInt((int) lBorder + 1);
        }
        return Math.round(lBorder * random.nextDouble());
    }

    /**
     * 获取一个以地理坐标系表达的范围
     *
     * @param sourcePrjCoordSys
     *            范围对应的投影坐标系
     * @param sourceBounds
     *            范围
     * @return 经纬度表示的范围
     * @throws com.torrerio.services.rest.HttpException
     *             内部服务异常，sourcePrjCoordSys 或 sourceBounds 参数为 null 时，或者投影坐标系转换失败
     */
    public static Rectangle2D getEarthBounds(PrjCoordSys sourcePrjCoordSys, Rectangle2D sourceBounds) {
        // Null arguments raise HttpException with the shared null-parameter message before any
        // conversion is attempted.
        if (sourcePrjCoordSys == null) {
            throw new HttpException(resourceManager.getMessage(paramNullName, "sourcePrjCoordSys"));
        }
        if (sourceBounds == null) {
            throw new HttpException(resourceManager.getMessage(paramNullName, "sourceBounds"));
        }
        // Planar and longitude/latitude systems need no conversion, and the same bounds instance
        // is returned.
        if (sourcePrjCoordSys.type == PrjCoordSysType.PCS_NON_EARTH
                || sourcePrjCoordSys.type == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
            return sourceBounds;
        }
        // Projected bounds are converted to WGS 1984; a null result is the only failure signal and
        // becomes an HttpException.
        Rectangle2D result = CoordinateConversionTool.convert(sourceBounds, sourcePrjCoordSys,
                PrjCoordSysConversionTool.getWGS1984());
        if (result == null) {
            throw new HttpException("Translator prjcoordsys failed");
        }
        return result;
    }

    /**
     * 获取一个以地理坐标系表达的Geometry
     *
     * @param sourcePrjCoordSys
     *            Geometry对应的投影坐标系
     * @param sourceGeometry
     *            待转换的Geomtry
     * @return 经纬度表示的Geometry
     * @throws com.torrerio.services.rest.HttpException
     *             内部服务异常，sourcePrjCoordSys 或 sourceGeometry 为 null 时，或者投影坐标系转换失败
     */
    public static Geometry getEarthGeometry(PrjCoordSys sourcePrjCoordSys, Geometry sourceGeometry) {
        // Same null handling as getEarthBounds, but for a geometry.
        if (sourcePrjCoordSys == null) {
            throw new HttpException(resourceManager.getMessage(paramNullName, "sourcePrjCoordSys"));
        }
        if (sourceGeometry == null) {
            throw new HttpException(resourceManager.getMessage(paramNullName, "sourceGeometry"));
        }
        // As with bounds, planar and longitude/latitude input is returned as the same instance.
        if (sourcePrjCoordSys.type == PrjCoordSysType.PCS_NON_EARTH
                || sourcePrjCoordSys.type == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
            return sourceGeometry;
        }
        // Under an express license the geometry comes back unconverted even when it is projected.
        if (ServerLicenseChecker.isExpress()) {
            return sourceGeometry;
        }
        // The target is the data-layer longitude/latitude system, and the request's commontypes
        // projection is converted to the matching data-layer type.
        com.torrerio.data.PrjCoordSys targetPCS = new com.torrerio.data.PrjCoordSys(
                com.torrerio.data.PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
        com.torrerio.data.PrjCoordSys sourcePCS = CommontypesConversion
                .getUGOPrjCoordSys(sourcePrjCoordSys);
        CoordSysTransParameter transParameter = new CoordSysTransParameter();
        Point2D[] sourcePoints = sourceGeometry.points;
        // Points are copied one by one into a Point2Ds collection; after conversion the
        // transformed coordinates are read back from that same collection by index.
        Point2Ds pts = new Point2Ds();
        for (Point2D sourcePoint : sourcePoints) {
            pts.add(new com.torrerio.data.Point2D(sourcePoint.x, sourcePoint.y));
        }
        // Uses geocentric translation with default transformation parameters; a false return
        // throws before any result is built.
        boolean isTransSuc = CoordSysTranslator.convert(pts, sourcePCS, targetPCS, transParameter,
                CoordSysTransMethod.MTH_GEOCENTRIC_TRANSLATION);
        if (!isTransSuc) {
            throw new HttpException("Translator prjcoordsys failed");
        }

        // The output keeps point order and count, so index i in the result matches index i in the
        // source.
        Point2D[] targetPoints = new Point2D[sourcePoints.length];
        for (int i = 0; i < sourcePoints.length; i++) {
            targetPoints[i] = new Point2D(pts.getItem(i).getX(), pts.getItem(i).getY());
        }
        // A new Geometry is returned, but it shares the source's parts and style objects by
        // reference; only the points array is new.
        Geometry targetGeom = new Geometry();
        targetGeom.id = sourceGeometry.id;
        targetGeom.parts = sourceGeometry.parts;
        targetGeom.points = targetPoints;
        targetGeom.style = sourceGeometry.style;
        targetGeom.type = sourceGeometry.type;
        return targetGeom;
    }

    /**
     * 更新某些图层组合下的参数
     *
     * @param mapParameter
     *            地图参数实例
     * @param layersID
     *            图层索引以顺序索引表达
     * @return 完整图层数据的地图参数信息
     * @throws com.torrerio.services.rest.HttpException
     *             服务异常，参数为空
     */
    public static MapParameter updateMapParameterLayers(MapParameter mapParameter, String layersID) {
        // An empty or null layersID is a 400 error. Otherwise the result is a copy of mapParameter
        // whose layers come from getLayers; the layers field of the argument itself is not
        // reassigned.
        if (StringUtils.isEmpty(layersID)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(MapRestResource.MappingUtilUpdateMapParameterLayersIDNull
                                    .name()));
        }
        // 图层索引以顺序索引表达，可以带或不带'['和']'
        List<Layer> tempLayers = getLayers(mapParameter.layers, layersID);

        // 设置图层信息
        MapParameter tempMapParameter = new MapParameter(mapParameter);
        tempMapParameter.layers = tempLayers;

        return tempMapParameter;
    }

    /**
     * 根据请求中的LayersID获取图层列表
     *
     * @param defaultLayers
     *            缺省的图层
     * @param dynamicLayerID
     *            动态切割图层时指定的图层id
     * @return 更新后的结果
     * @throws com.torrerio.services.rest.HttpException
     *             LayersID格式错误
     */
    public static List<Layer> getLayers(List<Layer> defaultLayers, String dynamicLayerID) {
        // Trims the string and strips one leading '[' and one trailing ']'. A null dynamicLayerID
        // fails with NullPointerException at trim().
        String LayerIndex = dynamicLayerID.trim();
        if (LayerIndex.startsWith("[")) {
            LayerIndex = LayerIndex.substring(1);
        }
        if (LayerIndex.endsWith("]")) {
            LayerIndex = LayerIndex.substring(0, LayerIndex.length() - 1);
        }
        List<Layer> tempLayers = new ArrayList<Layer>();
        // 未指定第一级图层时，默认使用下标为0的第一级图层
        if (LayerIndex.indexOf(':') < 0) {
            if (defaultLayers.isEmpty()) {
                throw new IllegalStateException(
                        resourceManager
                                .getMessage(MapRestResource.MappingUtilUpdateMapParameterMapLayersNull
                                        .name()));
            }
            LayerIndex = "0:" + LayerIndex;
        }
        // 图层下标从0开始，第一级图层下标后跟":"，各项之间用","分开，各级子图层下标之间用"."分开。
        // 例如"2:1,0.3"表示第一级下标为2的图层，选择其下标为1的子图层，以及下标为0的子图层中下标为3的子图层。
        String[] indicesRoot = LayerIndex.split(",");
        // Stays -1 until an item with ':' is seen, so "1,0:2" fails on its first item with a 400
        // error about the missing root index.
        int rootID = -1;
        // 记住已经复制下的Layer
        Map<String, Layer> copiedLayer = new HashMap<String, Layer>(4);
        // 当前第一级图层的序号
        int clonedLayerIndex = -1;
        String topLayerKey = "topLayer";
        for (String index : indicesRoot) {
            int indexOfColon = index.indexOf(':');
            if (indexOfColon > -1) {

                // The root index is parsed from the whole item and the remainder after ':' becomes
                // the sub-path; an empty remainder, as in "1:", selects the root with all its
                // sub-layers.
                rootID = parseLayerIndex(index);
                index = index.substring(indexOfColon + 1);
                clonedLayerIndex++;
            }

            if (rootID < 0) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(MapRestResource.MappingUtilUpdateMapParameterLayersIDNoLayerIndex
                                        .name()));
            }
            // Rejects indices outside 0..size-1 with a 400 error before the list access.
            checkLayerIndex(rootID, defaultLayers.size() - 1);

            Layer tempLayer = defaultLayers.get(rootID);
            Layer rootLayer = copiedLayer.get(topLayerKey + clonedLayerIndex);
            // The first item of each root copies it, clears its sub-layers only if a sub-path
            // follows, forces it visible and appends it, so the result keeps request order.
            if (rootLayer == null) {
                rootLayer = tempLayer.copy();
                if (!"".equals(index)) {
                    rootLayer.subLayers.clear();
                }
                copiedLayer.put(topLayerKey + clonedLayerIndex, rootLayer);
                // display当前图层
                rootLayer.visible = true;
                tempLayers.add(rootLayer);
            }
            // Sub-paths are resolved against the original layer's sub-layers but added into the
            // copy, so lookups use the full tree while the result holds only the chosen parts.
            if (!"".equals(index)) {
                addSubLayers(tempLayer, rootLayer, index);
            }
        }

        return tempLayers;
    }

    /**
     * Only called when the item has a ':'; a second ':' as in "1:2:3" is a 400 error. A
     * non-numeric prefix throws NumberFormatException, and "-1:" parses to -1, which the caller
     * rejects.
     */
    private static int parseLayerIndex(String index) {
        // 第一级图层索引中只能有一个':'
        int firstComma = index.indexOf(':');
        int lastComma = index.lastIndexOf(':');
        if (lastComma != firstComma) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(MapRestResource.MappingUtilUpdateMapParameterLayersID_NoComma
                                    .name()));
        }
        return Integer.parseInt(index.substring(0, firstComma));
    }

    /**
     * Walks a dotted path such as "0.3" recursively: each segment before a dot selects an
     * intermediate layer, and the final segment selects the leaf to add.
     */
    private static void addSubLayers(Layer tempLayer, Layer layer, String indexSubs) {

        int indexOfOctothorpe = indexSubs.indexOf('.');
        LayerCollection currentLayer = layer.subLayers;
        LayerCollection tempsubLayers = tempLayer.subLayers;

        // The copied layer may have no sub-layer collection yet; a new one is created and attached
        // before anything is added.
        if (currentLayer == null) {
            currentLayer = new LayerCollection();
            layer.subLayers = currentLayer;
        }
        // Leaf case: the source sub-layer object itself, not a copy, is added, and its visible
        // flag is set on that same object. A leaf without bounds is a 503 error.
        if (indexOfOctothorpe < 0) {
            int subIndex = Integer.parseInt(indexSubs);
            checkLayerIndex(subIndex, tempsubLayers.size() - 1);
            Layer tempSubLayer = tempsubLayers.get(subIndex);
            if (tempSubLayer.bounds != null) {
                tempSubLayer.visible = true;
                currentLayer.add(tempSubLayer);
            } else {
                throw new HttpException(
                        Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                        resourceManager.getMessage(MapRestResource.LayerBoundsNotValid.name(),
                                tempSubLayer.name));
            }

        } else {
            // Intermediate case: the segment before the first dot selects the layer, and the rest
            // is passed down unchanged, so "1.2.0" recurses with "2.0".
            String subLayerIndex = indexSubs.substring(0, indexOfOctothorpe);
            String subLayerIndexSubs = indexSubs.substring(indexOfOctothorpe + 1);
            int subIndex = Integer.parseInt(subLayerIndex);

            checkLayerIndex(subIndex, tempsubLayers.size() - 1);

            Layer tempSubLayer = tempsubLayers.get(subIndex);
            // The intermediate is copied with an empty sub-layer collection and forced visible; it
            // is added only when no layer of the same name is present, so "0.1,0.2" share one copy
            // of layer 0 holding both 1 and 2.
            Layer divideSubLayer = tempSubLayer.copy();
            divideSubLayer.subLayers = new LayerCollection();
            divideSubLayer.visible = true;
            if (currentLayer.get(divideSubLayer.name) == null) {
                currentLayer.add(divideSubLayer);
            }
            // Recurses with the original sub-layer as the source and the stored copy, fetched
            // again by name, as the target; this is why layer names must be unique within one
            // level.
            addSubLayers(tempSubLayer, currentLayer.get(divideSubLayer.name), subLayerIndexSubs);

        }
        layer.subLayers = currentLayer;
    }

    /**
     * The valid range is 0..count inclusive, and callers pass size-1. An empty list gives count
     * -1, so every index fails with a 400 error that reports count and index.
     */
    private static void checkLayerIndex(int subIndex, int count) {
        if (0 > subIndex || subIndex > count) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(
                                    MapRestResource.MappingUtilUpdateMapParameterLayersIDOutofBounds
                                            .name(), count + "", subIndex + ""));
        }
    }

    /**
     * @return 根据扩展名获取输出格式
     */
    public static OutputFormat getOutputFormat(String requestPath,
            Map<String, Object> requestPathParams) {
        // An explicit imageFormat parameter wins and must equal an OutputFormat constant name
        // after trimming, otherwise IllegalArgumentException. A null params map is treated as
        // empty.
        OutputFormat result = null;
        Map<String, Object> params = requestPathParams;
        if (null == params) {
            params = new HashMap<String, Object>();
        }
        String imageFormat = (String) params.get(imageFormatParam);
        if (imageFormat != null) {
            try {
                result = OutputFormat.valueOf(imageFormat.trim());
            } catch (Exception e) {
                throw new IllegalArgumentException(resourceManager.getMessage(
                        MapRestResource.imageFormatNotValid.name(), imageFormat.trim()), e);

            }
        } else {
            // Otherwise the extension of the last path segment decides, case-insensitively:
            // "/maps/world/image.jpeg" gives "jpeg" and JPG. A missing, empty or unrecognised
            // extension falls back to PNG.
            String path = requestPath;
            if (path != null && path.indexOf('/') != -1) {
                path = path.substring(path.lastIndexOf('/') + 1);
            }
            if (path != null && path.indexOf('.') != -1) {
                imageFormat = path.substring(path.lastIndexOf('.') + 1).trim();
            }
            if (imageFormat == null || imageFormat.equals("")) {
                result = OutputFormat.PNG;
            } else if (imageFormat.equalsIgnoreCase("png")) {
                result = OutputFormat.PNG;
            } else if (imageFormat.equalsIgnoreCase("bmp")) {
                result = OutputFormat.BMP;
            } else if ("jpg".equalsIgnoreCase(imageFormat) || "jpeg".equalsIgnoreCase(imageFormat)) {
                result = OutputFormat.JPG;
            } else if (imageFormat.equalsIgnoreCase("pdf")) {
                result = OutputFormat.PDF;
            } else if (imageFormat.equalsIgnoreCase("gif")) {
                result = OutputFormat.GIF;
            } else {
                result = OutputFormat.PNG;
            }
        }
        return result;
    }

    /**
     * 根据EPSG代码解析投影坐标系，未指定EPSG代码时返回原投影坐标系。
     */
    private static PrjCoordSys resolveEpsgPrjCoordSys(PrjCoordSys prjCoordSys) {
        // A positive EPSG code replaces the whole system with the looked-up one, which must report
        // the same code, otherwise a 400 error. A code of zero or below returns the argument
        // unchanged.
        int epsgCode = prjCoordSys.epsgCode;
        PrjCoordSys resolvedCoordSys = prjCoordSys;
        if (epsgCode > 0) {
            resolvedCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
            if (epsgCode == resolvedCoordSys.epsgCode) {
                return resolvedCoordSys;
            }
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(MapRestResource.MappingUtilGetPrjCoordSysByEpsgCodeNotExit
                                    .name()));
        }
        return resolvedCoordSys;
    }

    /**
     * transparent must be a Boolean when present; colors are set only when supplied, so
     * ImageOutputOption defaults apply otherwise. The format comes from getOutputFormat with the
     * request path, so request must be non-null.
     */
    public static ImageOutputOption getOutputOptionFormRequest(Map<String, Object> params,
                                                               Request request) {
        if (params == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(paramNullName, "params"));
        }
        boolean returnImage = false;
        if (params.get(TRANSPARENTPARAM) != null) {
            returnImage = (Boolean) params.get(TRANSPARENTPARAM);
        }
        Color foreColor = (Color) params.get(FORECOLORPARAM);
        Color backColor = (Color) params.get(BACKCOLORPARAM);

        ImageOutputOption option = new ImageOutputOption();
        if (backColor != null) {
            option.backColor = backColor;
        }
        if (foreColor != null) {
            option.foreColor = foreColor;
        }
        option.format = MappingUtil.getOutputFormat(request.getResourceRef().getPath(), params);
        option.transparent = returnImage;
        return option;
    }

    /**
     * Equal codes return the same instance. Otherwise only the two corners are converted, so the
     * result is the box spanned by the converted corners, not by the converted outline.
     */
    private static Rectangle2D convertBounds(Rectangle2D bounds, int sourceEPSGCode, int targetEPSGCode) {
        if (bounds == null) {
            throw new IllegalArgumentException("bounds null");
        }

        if (sourceEPSGCode == targetEPSGCode) {
            return bounds;
        } else {
            CloudTransformationUtil.ConvertType type = CloudTransformationUtil
                    .parseConvertTypeFromCode(sourceEPSGCode, targetEPSGCode);
            Point2D leftBottom = CloudTransformationUtil.convert(bounds.leftBottom, type);
            Point2D rightTop = CloudTransformationUtil.convert(bounds.rightTop, type);

            return new Rectangle2D(leftBottom, rightTop);
        }
    }

    /**
     * 解析并返回RestContext中的Map Components
     *
     * @return 解析并返回RestContext中的Map Components列表
     */
    public List<com.torrerio.services.components.Map> getMapComponents() {
        return getComponents(com.torrerio.services.components.Map.class);
    }

    /**
     * 解析并返回RestContext中的制定类型的Components。在MapsResource、MapResource和TileImageResource中都会用到
     * 本方法。
     *
     * @param clazz
     *            组件类型，必须实现com.supermap.services.components.Component接口
     * @return 与指定类型匹配的组件列表。会首先尝试通过键值获取SingleMapResource的实例。为空时再从RestContext中获取组件集，并根据组件类型查找并构建匹配类型的组件列表
     */
    public <T> List<T> getComponents(Class<T> clazz) {
        // A single "restMapComponent" of a matching type takes precedence and is the only result;
        // otherwise every non-null entry of "components" whose class is assignable to clazz is
        // returned in list order. No list gives an empty result.
        List<T> components = new ArrayList<T>();
        RestContext context = innerResource.getRestContext();
        Object component = context.get("restMapComponent");
        if (null != component && clazz.isAssignableFrom(component.getClass())) {
            components.add((T) component);
        } else {
            List<?> allComponents = (List<?>) context.get("components");
            if (null != allComponents) {
                for (Object obj : allComponents) {
                    if (null != obj && clazz.isAssignableFrom(obj.getClass())) {
                        components.add((T) obj);
                    }
                }
            }
        }
        return components;
    }

    /**
     * 获取指定地图对应的指定类型的组件
     *
     * @param mapName
     *            地图类型
     * @param clazz
     *            类对应的组件类型
     * @return 指定名称为 mapName 的地图对应的组件
     * @throws com.torrerio.services.rest.HttpException
     *             输入参数为空、无匹配组件或组件不匹配则抛出异常
     */
    public <T> T getComponent(String mapName, Class<T> clazz) {
        // A null or empty name is a 404 error. When no component of the type exists the method
        // returns null instead of throwing, so callers must handle null.
        if (null == mapName || "".equals(mapName)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(paramNullName, "mapName"));
        } else {
            List<?> components = getComponents(clazz);
            if (components.size() == 0) {
                return null;
            }
            // Names come from getMapNames only for Map and Tileable types; any other clazz has an
            // empty name list and ends in the 404 below. The first component listing the name
            // wins.
            for (Object componentObj : components) {
                List<String> supportedNames = new ArrayList<String>();
                if (com.torrerio.services.components.Map.class.isAssignableFrom(clazz)) {
                    supportedNames = ((com.torrerio.services.components.Map) componentObj).getMapNames();
                } else if (Tileable.class.isAssignableFrom(clazz)) {
                    supportedNames = ((Tileable) componentObj).getMapNames();
                }
                for (String supportedName : supportedNames) {
                    if (supportedName.equals(mapName)) {
                        return (T) componentObj;
                    }
                }
            }
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(MapRestResource.mapNameInMapResourceNotFound.name(),
                            mapName));
        }
    }

    /**
     * 获取指定地图对应的Map Component。
     *
     * @param mapName
     *            地图类型
     * @return 指定名称为 mapName 的地图对应的Map Component
     * @throws com.torrerio.services.rest.HttpException
     *             输入参数为空、无匹配组件或组件不匹配则抛出异常
     */
    public com.torrerio.services.components.Map getMapComponent(String mapName) {
        return getComponent(mapName, com.torrerio.services.components.Map.class);
    }

    /**
     * 返回所有组件支持的地图名称列表。
     *
     * @return 返回组件支持的地图名称列表数组。
     */
    public List<String> getSupportedMapNames() {
        // Names are concatenated in component order, duplicates kept and null lists skipped; no
        // components gives an empty list.
        List<String> mapNames = new ArrayList<String>();
        List<com.torrerio.services.components.Map> components = getMapComponents();
        if (components.size() == 0) {
            return mapNames;
        }
        for (com.torrerio.services.components.Map component : components) {
            List<String> supportedNames = component.getMapNames();
            if (supportedNames != null) {
                mapNames.addAll(supportedNames);
            }
        }
        return mapNames;
    }

    /**
     * 返回指定名称的地图的分块信息。分块指存储中支持的（预制的）切片图等级、每块的尺寸、分图的范围。
     * 
     * @param mapName
     *            地图名称。
     * @return 返回指定名称的地图的分块信息。分块指存储中支持的（预制的）切片图等级、每块的尺寸、分图的范围。
     */
    public TilesetInfo[] getMapTilesetInfos(String mapName) {
        // With no Tileable component at all the result is an empty array; if Tileable components
        // exist but none serves the name, getComponent throws 404 instead.
        Tileable component = getComponent(mapName, Tileable.class);
        TilesetInfo[] tilesetInfos = new TilesetInfo[0];
        if (component != null) {
            tilesetInfos = component.getTilesetInfos(mapName);
        }
        return tilesetInfos;
    }

    /**
     * 获取某个地图服务缺省视图的投影坐标系统。
     *
     * @param mapName
     *            地图名称。
     * @return 投影坐标系信息。
     * @throws com.torrerio.services.rest.HttpException
     *             地图不存在抛出异常
     */
    public PrjCoordSys getMapPrjCoordSys(String mapName) {
        // Reads the projection of the component's default parameter; a MapException becomes a 400
        // error.
        com.torrerio.services.components.Map theComponent = getMapComponent(mapName);
        try {
            MapParameter pamameter = theComponent.getDefaultMapParameter(mapName);
            return pamameter.prjCoordSys;
        } catch (MapException ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        }
    }

    /**
     * 判断 Restlet 要返回的 MediaType 是否为图片MediaType
     * 
     * @return 如果 Restlet 要返回的 MediaType 为图片类型则返回 false，否则返回 true。
     */
    public boolean returnImageInfo() {
        boolean returnImageInfo = true;
        MediaType mediaType = innerResource.getPreferredVariant().getMediaType();
        if (MediaType.IMAGE_ALL.includes(mediaType)) {
            returnImageInfo = false;
        }
        return returnImageInfo;
    }

    /**
     * 判断某个地图服务缺省视图是否存在。
     *
     * @param mapName
     *            地图名称。
     * @return 存在返回 true，否则返回 false。
     */
    public boolean isMapExist(String mapName) {
        // Any exception during the scan, such as a null mapName or a null name list, makes the
        // answer false rather than propagating.
        List<com.torrerio.services.components.Map> mapComponents = getMapComponents();
        try {
            for (com.torrerio.services.components.Map component : mapComponents) {
                List<String> mapNames = component.getMapNames();
                for (String tempMapName : mapNames) {
                    if (mapName.equals(tempMapName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 是否是html请求
     *
     * @return 是html请求返回true，否则为false
     */
    public boolean isHtmlMediaTypeReturn() {
        // Only an exact text/html preferred variant counts; a null variant gives false.
        Variant variant = innerResource.getPreferredVariant();
        return variant != null && MediaType.TEXT_HTML.equals(variant.getMediaType());
    }

    /**
     * @param mapName
     *            地图名称
     * @param queryParamMapping
     *            queryMode类型的参数
     * @return 地图查询结果集
     * @throws com.torrerio.services.rest.HttpException
     *             内部服务异常，请求的地图不存在或者发生未知错误
     */
    public QueryResult query(String mapName, Map queryParamMapping) {
        // queryMode may be a String, converted with valueOf, or a QueryMode; anything else throws
        // IllegalStateException. These checks run before the try, so they are not turned into
        // HttpException.
        QueryResult queryResult = null;
        Object queryModeObject = queryParamMapping.get("queryMode");
        QueryMode queryMode = null;
        if (queryModeObject instanceof String) {
            queryMode = QueryMode.valueOf((String) queryModeObject);
        } else if (queryModeObject instanceof QueryMode) {
            queryMode = (QueryMode) queryModeObject;
        } else {
            throw new IllegalStateException();
        }
        // Every exception inside this block, including an HttpException from the component lookup,
        // is rethrown as a 400 HttpException.
        try {
            com.torrerio.services.components.Map m = getMapComponent(mapName);
            if (queryMode.equals(QueryMode.ChartAttributeQuery)
                    || queryMode.equals(QueryMode.ChartBoundsQuery)) {// Chart查询时进行的参数获取和判断
                ChartQueryParameterSet chartQueryParameterSet = (ChartQueryParameterSet) queryParamMapping
                        .get(MappingUtil.CHARTQUERYPARAMSNAME);
                String[] queryLayers = (String[]) queryParamMapping
                        .get(MappingUtil.CHARTQUERYLAYERSNAME);
                // Chart queries take parameters from the chartQueryParameters and chartLayerNames
                // keys; only ChartBoundsQuery also passes the "bounds" entry.
                if (queryMode.equals(QueryMode.ChartBoundsQuery)) {
                    Rectangle2D bounds1 = (Rectangle2D) queryParamMapping.get("bounds");
                    queryResult = m.queryChart(mapName, queryLayers, chartQueryParameterSet,
                            bounds1);
                } else {
                    queryResult = m.queryChart(mapName, queryLayers, chartQueryParameterSet);
                }
            } else if (queryMode.equals(QueryMode.KeywordsQuery)) {
                KeywordsQueryParameterSet keywordsQueryParameterSet = (KeywordsQueryParameterSet) queryParamMapping
                        .get(MappingUtil.KEYWORDSPARAMSNAME);
                queryResult = m.queryByKeywords(mapName, keywordsQueryParameterSet);
            } else {
                QueryParameterSet queryParameterSet = (QueryParameterSet) queryParamMapping
                        .get("queryParameters");
                // Dots in query names are replaced with '#' on the caller's parameter set before
                // any of the query calls below.
                replaceDotInQueryNames(queryParameterSet);
                double distance = 0;
                // distance defaults to 0 and, when present, must be a Double; it is used only by
                // DistanceQuery and FindNearest.
                if (queryParamMapping.containsKey("distance")) {
                    distance = (Double) queryParamMapping.get("distance");
                }
                Geometry geometry = (Geometry) queryParamMapping.get("geometry");
                Rectangle2D bounds = (Rectangle2D) queryParamMapping.get("bounds");
                // A mode not matched by any branch leaves queryResult null, and null is returned.
                if (queryMode.equals(QueryMode.SqlQuery)) {
                    queryResult = m.queryBySQL(mapName, queryParameterSet);
                } else if (queryMode.equals(QueryMode.DistanceQuery)) {
                    queryResult = m.queryByDistance(mapName, geometry, distance, queryParameterSet);
                } else if (queryMode.equals(QueryMode.FindNearest)) {
                    queryResult = m.findNearest(geometry, distance, queryParameterSet, mapName);
                } else if (queryMode.equals(QueryMode.SpatialQuery)) {
                    // spatialQueryMode accepts the same two forms as queryMode; any other value
                    // throws IllegalStateException, which the surrounding catch turns into a 400.
                    Object spatialQueryModeObject = queryParamMapping.get("spatialQueryMode");
                    SpatialQueryMode spatialQueryMode = null;
                    if (spatialQueryModeObject instanceof String) {
                        spatialQueryMode = SpatialQueryMode.valueOf((String) spatialQueryModeObject);
                    } else if (spatialQueryModeObject instanceof SpatialQueryMode) {
                        spatialQueryMode = (SpatialQueryMode) spatialQueryModeObject;
                    } else {
                        throw new IllegalStateException();
                    }
                    queryResult = m.queryByGeometry(mapName, geometry, spatialQueryMode,
                            queryParameterSet);
                } else if (queryMode.equals(QueryMode.BoundsQuery)) {
                    queryResult = m.queryByBounds(mapName, bounds, queryParameterSet);
                }
                // When customParams is exactly "geometry=null", the geometry of every non-null
                // feature in the result is cleared after the query returns.
                if (isGeometryNull(queryParameterSet) && queryResult != null
                        && queryResult.recordsets != null) {
                    for (Recordset rs : queryResult.recordsets) {
                        if (null != rs) {
                            if (rs.features != null) {
                                for (Feature f : rs.features) {
                                    if (null != f) {
                                        f.geometry = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        }
        return queryResult;
    }

    /**
     * PUT POST 方法下获取layer信息
     * 
     * @param request
     *            请求
     * @param references
     *            参考json映射属性
     * @param elementRemain
     *            Element类型的属性配置项，true-表示保留属性不做解析，false-表示根据属性进行解析
     * @return 请求体中包含的Layer实例
     * @throws com.torrerio.services.rest.HttpException
     *             解析请求体失败时抛出
     */
    public Object getLayersResourceEntity(Request request, List<?> references, boolean elementRemain) {
        // The decoder follows the request entity's media type; query parameters are read so that
        // "_method=PUT" can mark a POST as a PUT.
        Object resourceEntity = null;
        Decoder decoder = innerResource.getAdaptedDecoder(innerResource.getRequestEntityVariant().getMediaType());
        String resourceURLQuery = request.getResourceRef().hasQuery() ? request.getResourceRef()
                .getQuery(true) : "";
        Map<String, Object> paramMapping = HttpUtil.getURLParameters(resourceURLQuery);
        String mock_method = (String) paramMapping.get("_method");
        // PUT, real or marked by "_method", yields a list of layers: Flex and JSON decoders go
        // through decoderLayersByReference, any other decoder through toList. The PUT check comes
        // first, so a POST marked as PUT takes this branch.
        if (request.getMethod().equals(Method.PUT)
                || Method.PUT.getName().equalsIgnoreCase(mock_method)) {
            try {
                String text = request.getEntityAsText();
                if (decoder instanceof FlexRequestEntityDecoder) {
                    FlexRequestEntityDecoder theDecoder = ((FlexRequestEntityDecoder) decoder);
                    String jsonString = theDecoder.getJsonString(text);
                    resourceEntity = decoderLayersByReference(jsonString, references, elementRemain);
                } else if (decoder instanceof JsonDecoder) {
                    resourceEntity = decoderLayersByReference(text, references, elementRemain);
                } else {
                    resourceEntity = decoder.toList(text, Layer.class);
                }
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }

        } else if (request.getMethod().equals(Method.POST)) {
            try {
                resourceEntity = decoder.toObject(request.getEntity().getText(), Layer.class);
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
        }
        return resourceEntity;
    }

    /**
     * 获取地图当前的状态参数。
     *
     * @param mapName
     *            地图名称
     * @return 地图当前状态
     * @throws com.torrerio.services.rest.HttpException
     *             地图不存在
     */
    public MapParameter getCurrentMapStatus(String mapName) {
        // 先尝试查询ResourceStatusManager里的信息
        ResourceStatusManager resourceStatusManager = getResourceStatusManager();
        // Status entries are keyed by "/maps/<name>" for the map and "/maps/<name>/layers" for its
        // layers. The default parameter is always fetched first, and failure there is a 500 error.
        String mapResourceKey = "/maps/" + mapName;
        String layersResourceKey = mapResourceKey + "/layers";
        com.torrerio.services.components.Map component = getMapComponent(mapName);
        MapParameter defaultParam;
        try {
            defaultParam = component.getDefaultMapParameter(mapName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, "fail get map status of "
                    + mapName, e);
        }
        MapContent mapContent = null;
        List<Layer> mapContentLayers = null;
        // If the map key exists but holds something other than MapContent, mapContent stays null
        // and is passed on as null; with no key, the content is built from the default parameter.
        if (resourceStatusManager.containKey(mapResourceKey)) {
            ResourceStatus currentStatus = resourceStatusManager.getResourceStatus(mapResourceKey);
            Object status = currentStatus.getStatusObject();
            if (status instanceof MapContent) {
                mapContent = (MapContent) status;
            }
        } else {
            mapContent = new MapContent(defaultParam);
        }
        // Stored layers are used only when they are an ArrayList; otherwise the default layers are
        // combined with the content.
        if (resourceStatusManager.containKey(layersResourceKey)) {
            ResourceStatus currentStatus = resourceStatusManager.getResourceStatus(layersResourceKey);
            Object status = currentStatus.getStatusObject();
            if (status instanceof ArrayList) {
                mapContentLayers = (ArrayList<Layer>) status;
            }
        }
        if (mapContentLayers == null) {
            mapContentLayers = defaultParam.layers;
        }
        return MapRestUtil.getMapParameter(mapContent, mapContentLayers);
    }

    /**
     * 获取地图当前的图层。
     *
     * @param mapName
     *            地图名称。
     * @return 图层数组。
     */
    public List<Layer> getCurrentLayers(String mapName) {
        // Only the layers key is consulted; any List stored there is returned as that same object,
        // so changes to it change the stored status.
        ResourceStatusManager resourceStatusManager = getResourceStatusManager();
        String mapResourceKey = "/maps/" + mapName;
        String layersResourceKey = mapResourceKey + "/layers";
        List<Layer> mapContentLayers = null;
        ResourceStatus currentLayerStatus = resourceStatusManager
                .getResourceStatus(layersResourceKey);
        if (currentLayerStatus != null) {
            Object status = currentLayerStatus.getStatusObject();
            if (status instanceof List) {
                mapContentLayers = (List<Layer>) status;
                return mapContentLayers;
            }
        }

        // Fallback to the default layers; any exception here, including a 404 from the component
        // lookup, becomes a 500 error.
        MapParameter defaultParam;
        try {
            com.torrerio.services.components.Map component = getMapComponent(mapName);
            defaultParam = component.getDefaultMapParameter(mapName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        mapContentLayers = defaultParam.layers;
        return mapContentLayers;
    }

    /**
     * 获取ResourceStatusManager
     *
     * @return ResourceStatusManager实例
     * @throws com.torrerio.services.rest.HttpException
     *             内部服务异常，restContext 或 resourceStatusManager 为空
     */
    public ResourceStatusManager getResourceStatusManager() {
        // Both a missing context and a missing manager are reported as 500 errors.
        RestContext restContext = innerResource.getRestContext();
        if (null == restContext) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(MapRestResource.resourceGetRestContextNull.name()));
        }
        ResourceStatusManager resourceStatusManager = restContext.getResourceStatusManager();
        if (null == resourceStatusManager) {
            throw new HttpException(
                    Status.SERVER_ERROR_INTERNAL,
                    resourceManager
                            .getMessage(MapRestResource.restContextGetResourceStatusManagerNull
                                    .name()));
        }
        return resourceStatusManager;
    }

    /**
     * 添加返回图片需要的参数映射。
     *
     * @param paramMapping
     *            请求参数与参数类型的映射表。
     * @return 添加了生成图片参数映射后的参数表。
     */
    public Map<String, Class> addImageParamMapping(Map<String, Class> paramMapping) {
        // Registers the expected value type of each image parameter in the given map and returns
        // that same map. rasterfunction and tileversion, which addMapParameter also reads, are not
        // registered here.
        paramMapping.put(PRJCOORDSYSPARAM, PrjCoordSys.class);
        paramMapping.put(CACHEENABLEDPARAM, boolean.class); // 使用缓存，默认值true
        // 添加自定义参数
        paramMapping.put("customParams", String.class);
        // 校正模式
        paramMapping.put("rectifyType", RectifyType.class);
        // 多边形裁剪区域，geometry类型
        paramMapping.put("clipRegion", Geometry.class);
        // 多边形裁剪区域开关
        paramMapping.put("clipRegionEnabled", boolean.class);
        // 自定义范围参数
        paramMapping.put("customEntireBounds", Rectangle2D.class);
        // 自定义范围开关
        paramMapping.put("customEntireBoundsEnabled", boolean.class);
        // 地图旋转的角度
        paramMapping.put("angle", double.class);
        // 是否反走样矢量数据
        paramMapping.put("antialias", boolean.class);
        // 地图背景区域的风格
        paramMapping.put("backgroundStyle", Style.class);
        // 地图颜色模式
        paramMapping.put("colorMode", MapColorMode.class);
        // 注记库中的点状符号角度是否固定（不随地图内容旋转）
        paramMapping.put("markerAngleFixed", boolean.class);
        // 是否动态投影
        paramMapping.put("dynamicProjection", boolean.class);
        // 地图注记库中可见文本的最大尺寸
        paramMapping.put("maxVisibleTextSize", double.class);
        // 地图最大可见节点数
        paramMapping.put("maxVisibleVertex", int.class);
        paramMapping.put("minVisibleTextSize", double.class); // 地图注记库中可见文本的最小尺寸
        // 设置是否过滤掉密度过大而影响显示的标签
        paramMapping.put("overlapDisplayed", boolean.class);
        // 高级标签风格的相关设置
        paramMapping.put("overlapDisplayedOptions", OverlapDisplayedOptions.class);
        // 是否绘制地图背景区域
        paramMapping.put("paintBackground", boolean.class);
        // 注记库中的文本角度是否固定（不随地图内容旋转）
        paramMapping.put("textAngleFixed", boolean.class);
        // 注记库中的文本方向是否固定
        paramMapping.put("textOrientationFixed", boolean.class);
        paramMapping.put(RANDOMPARAM, boolean.class);
        return paramMapping;
    }

    /**
     * 为地图参数添加特定的键值对
     *
     * @param paramValueMapping
     *            待添加的参数Map
     * @param mapParameter
     *            地图参数
     * @return 添加了特定键值后新的地图参数
     * @throws IllegalArgumentException
     *             如果待添加的参数Map或目标地图参数为空则抛出异常
     */
    public MapParameter addMapParameter(Map<String, Object> paramValueMapping,
            MapParameter mapParameter) {
        // Both nulls share one message naming paramValueMapping. The given mapParameter is changed
        // in place and returned.
        if (paramValueMapping == null || mapParameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(paramNullName,
                    "paramValueMapping"));
        }
        // Each key is applied only when its value has the expected runtime type; a value of
        // another type is ignored without error, and a missing key leaves the field unchanged.
        if (paramValueMapping.containsKey("customParams")) {
            Object customParamsOb = paramValueMapping.get("customParams");
            if (customParamsOb instanceof String) {
                mapParameter.customParams = (String) customParamsOb;
            }
        }

        if (paramValueMapping.containsKey("rectifyType")) {
            Object rectifyTypeOb = paramValueMapping.get("rectifyType");
            if (rectifyTypeOb instanceof RectifyType) {
                mapParameter.rectifyType = (RectifyType) rectifyTypeOb;
            }
        }
        // 多边形裁剪区域，geometry类型
        if (paramValueMapping.containsKey("clipRegion")) {
            Object o = paramValueMapping.get("clipRegion");
            if (o instanceof Geometry) {
                mapParameter.clipRegion = (Geometry) o;
            }
        }
        // 多边形裁剪区域开关
        if (paramValueMapping.containsKey("clipRegionEnabled")) {
            Object o = paramValueMapping.get("clipRegionEnabled");
            if (o instanceof Boolean) {
                mapParameter.clipRegionEnabled = (Boolean) o;
            }
        }
        // 自定义范围参数
        if (paramValueMapping.containsKey("customEntireBounds")) {
            Object o = paramValueMapping.get("customEntireBounds");
            if (o instanceof Rectangle2D) {
                mapParameter.customEntireBounds = (Rectangle2D) o;
            }
        }
        // 自定义范围开关
        if (paramValueMapping.containsKey("customEntireBoundsEnabled")) {
            Object o = paramValueMapping.get("customEntireBoundsEnabled");
            if (o instanceof Boolean) {
                mapParameter.customEntireBoundsEnabled = (Boolean) o;
            }
        }
        // 地图旋转的角度
        if (paramValueMapping.containsKey("angle")) {
            // Only a Double is accepted, so an Integer 30 for angle is ignored; minVisibleTextSize
            // below is the one size field that accepts any Number.
            Object o = paramValueMapping.get("angle");
            if (o instanceof Double) {
                mapParameter.angle = (Double) o;
            }
        }
        // 是否反走样矢量数据
        if (paramValueMapping.containsKey("antialias")) {
            Object o = paramValueMapping.get("antialias");
            if (o instanceof Boolean) {
                mapParameter.antialias = (Boolean) o;
            }
        }
        // 地图背景区域的风格
        if (paramValueMapping.containsKey("backgroundStyle")) {
            Object o = paramValueMapping.get("backgroundStyle");
            if (o instanceof Style) {
                mapParameter.backgroundStyle = (Style) o;
            }
        }
        // 地图颜色模式
        if (paramValueMapping.containsKey("colorMode")) {
            Object o = paramValueMapping.get("colorMode");
            if (o instanceof MapColorMode) {
                mapParameter.colorMode = (MapColorMode) o;
            }
        }
        // 注记库中的点状符号角度是否固定（不随地图内容旋转）
        if (paramValueMapping.containsKey("markerAngleFixed")) {
            Object o = paramValueMapping.get("markerAngleFixed");
            if (o instanceof Boolean) {
                mapParameter.markerAngleFixed = (Boolean) o;
            }
        }
        // 是否动态投影
        if (paramValueMapping.containsKey("dynamicProjection")) {
            Object o = paramValueMapping.get("dynamicProjection");
            if (o instanceof Boolean) {
                mapParameter.dynamicProjection = (Boolean) o;
            }
        }
        // maxVisibleTextSize
        if (paramValueMapping.containsKey("maxVisibleTextSize")) {
            Object o = paramValueMapping.get("maxVisibleTextSize");
            if (o instanceof Double) {
                mapParameter.maxVisibleTextSize = (Double) o;
            }
        }
        // maxVisibleVertex
        if (paramValueMapping.containsKey("maxVisibleVertex")) {
            Object o = paramValueMapping.get("maxVisibleVertex");
            if (o instanceof Integer) {
                mapParameter.maxVisibleVertex = (Integer) o;
            }
        }
        // minVisibleTextSize
        if (paramValueMapping.containsKey("minVisibleTextSize")) {
            Object o = paramValueMapping.get("minVisibleTextSize");
            // minVisibleTextSize is taken from any numeric value, as the mapping registers it as
            // double.
            if (o instanceof Number) {
                mapParameter.minVisibleTextSize = ((Number) o).doubleValue();
            }
        }
        // 高级标签风格的相关设置
        if (paramValueMapping.containsKey("overlapDisplayedOptions")) {
            Object o = paramValueMapping.get("overlapDisplayedOptions");
            if (o instanceof OverlapDisplayedOptions) {
                mapParameter.overlapDisplayedOptions = (OverlapDisplayedOptions) o;
            }
        }
        if (paramValueMapping.containsKey("overlapDisplayed")) {
            Object o = paramValueMapping.get("overlapDisplayed");
            if (o instanceof Boolean) {
                mapParameter.overlapDisplayed = (Boolean) o;
            }
        }
        // 是否绘制地图背景区域
        if (paramValueMapping.containsKey("paintBackground")) {
            Object o = paramValueMapping.get("paintBackground");
            if (o instanceof Boolean) {
                mapParameter.paintBackground = (Boolean) o;
            }
        }
        // 注记库中的文本角度是否固定
        if (paramValueMapping.containsKey("textAngleFixed")) {
            Object o = paramValueMapping.get("textAngleFixed");
            if (o instanceof Boolean) {
                mapParameter.textAngleFixed = (Boolean) o;
            }
        }
        if (paramValueMapping.containsKey("textOrientationFixed")) {
            Object o = paramValueMapping.get("textOrientationFixed");
            if (o instanceof Boolean) {
                mapParameter.textOrientationFixed = (Boolean) o;
            }
        }

        if (paramValueMapping.containsKey("rasterfunction")) {
            Object o = paramValueMapping.get("rasterfunction");
            if (o instanceof RasterFunctionParameter) {
                mapParameter.rasterfunction = (RasterFunctionParameter) o;
            }
        }
        if (paramValueMapping.containsKey("tileversion")) {
            Object o = paramValueMapping.get("tileversion");
            if (o instanceof String) {
                mapParameter.tileversion = (String) o;
            }
        }
        return mapParameter;
    }

    /**
     * 根据当前地图参数信息和客户端新的参数来计算实际输出参数
     * 
     * @param currentParam
     *            地图当前状态参数
     * @param params
     *            客户端新的参数
     * @param repository
     *            临时对象存储仓库
     */
    public MapParameter getOutputParamFormRequest(MapParameter currentParam,
            Map<String, Object> params, TempObjRepository repository) {
        // Builds the output parameter from the current state and the parsed request values without
        // reassigning fields of currentParam itself; null arguments throw
        // IllegalArgumentException.
        if (currentParam == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(paramNullName,
                    "currentParam"));
        }
        if (params == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(paramNullName, "params"));
        }

        // 判断是否采用随机分配的参数
        boolean isRandom = false;
        // Random mode is on only when "random" holds Boolean true; it then supplies a scale and
        // center when the request gives none.
        if (params.containsKey(MappingUtil.RANDOMPARAM)
                && params.get(MappingUtil.RANDOMPARAM) != null) {
            Object o = params.get(MappingUtil.RANDOMPARAM);
            if (o instanceof Boolean) {
                isRandom = (Boolean) o;
            }
        }
        // 投影坐标系参数
        MapParameter tempParameter = applyProjectionParams(currentParam, params);

        // 输出结果
        MapParameter result = null;
        // 客户端是否是 KML
        boolean isKMLClient = "kml".equals(params.get("client"));
        // 地图中心点参数
        Point2D center = (Point2D) params.get(CENTERPARAM);
        // 用地理坐标及分辨率表示的矩形范围
        Rectangle2D viewBounds = (Rectangle2D) params.get(VIEWBOUNDSPARAM);
        // 地图比例尺。
        double scale = 0;
        // An explicit scale must be a Double. In random mode the scale is drawn between a minimum
        // and 16 times that minimum.
        if (params.get(SCALEPARAM) != null) {
            scale = (Double) params.get(SCALEPARAM);
        } else if (isRandom) {
            // 在不指定 scale 时，如果允许 random，则随机生成 scale 值
            // scale 的下限按全图范围较长的一边计算，上限为下限的16倍
            double viewBounds2 = tempParameter.bounds.width() > tempParameter.bounds.height() ? tempParameter.bounds
                    .width() : tempParameter.bounds.height();
            // minScale is the scale at which the current view width covers the longer side of the
            // full bounds. Example: scale 0.001, view width 500 and bounds 2000 by 1000 give 0.001
            // * 500 / 2000 = 0.00025, and a maximum of 0.004.
            double minScale = tempParameter.scale * tempParameter.viewBounds.width() / viewBounds2;
            double maxScale = minScale * 16;
            scale = nextRandomDouble(minScale, maxScale);
        }
        // 客户端显示区域。决定了输出图像的大小
        Rectangle viewer = (Rectangle) params.get(VIEWERPARAM);
        // -1 marks a missing width or height; the viewer is rebuilt from them only when both are
        // known.
        int width = -1;
        int height = -1;
        if (params.get(WIDTHPARAM) != null) {
            width = (Integer) params.get(WIDTHPARAM);
        }
        if (params.get(HEIGHTPARAM) != null) {
            height = (Integer) params.get(HEIGHTPARAM);
        }
        // 是否使用缓存
        boolean cacheEnabled = true;
        // cacheEnabled defaults to true. The raw "_cache" URL parameter is consulted only while it
        // is still true, so it can turn caching off but never back on after an explicit false.
        if (params.get(CACHEENABLEDPARAM) != null) {
            cacheEnabled = (Boolean) params.get(CACHEENABLEDPARAM);
        }
        if (cacheEnabled) {
            if (innerResource.getURLParameter() != null) {
                if (innerResource.getURLParameter().get(HTTPCACHEPARAM) != null) {
                    cacheEnabled = Boolean
                            .valueOf(innerResource.getURLParameter().get(HTTPCACHEPARAM));
                }
            }
        }

        // 多图层对应的图层列表
        tempParameter = applyLayersParam(new MapParameter(tempParameter), params, repository);

        // An explicit center wins; in random mode a center is drawn uniformly inside the full
        // bounds and also feeds the rectify choice below.
        if (center != null) {
            tempParameter.center = center;
        } else {
            if (isRandom) {
                double x = nextRandomDouble(tempParameter.bounds.getLeft(),
                        tempParameter.bounds.getRight());
                double y = nextRandomDouble(tempParameter.bounds.getBottom(),
                        tempParameter.bounds.getTop());
                center = new Point2D(x, y);
                tempParameter.center = center;
            }
        }
        // Only a positive scale is applied, so scale 0 keeps the current one.
        if (scale > 0) {
            tempParameter.scale = scale;
        }

        // KML requests derive the image size from the view bounds. A width of 0 takes the current
        // viewer width, and invalid bounds are replaced by the current view bounds.
        if (isKMLClient && viewBounds != null) {
            // 如果是 KML，则需要做一些处理，以修正 KML 请求中 width 等错误的内容
            if (width == 0) {
                width = tempParameter.viewer.getWidth();
            }
            if (!viewBounds.isValid()) {
                viewBounds = tempParameter.viewBounds;
            }
            // KML 的经度范围可能超出合法范围，调整到 -180~180
            if (viewBounds.getRight() > 180) {
                width = (int) (width * 360 / viewBounds.width());
                viewBounds.setLeft(-180);
                viewBounds.setRight(180);
            }
            if (viewBounds.getRight() > 180) {
                viewBounds.setRight(180);
            }

            // Height keeps the aspect ratio and is truncated to an int, so top is recomputed from
            // it. Example: 100 by 360 units at width 256 gives height 71, offset 71 * 360 / 256 =
            // 99.84, and top becomes bottom + 99.84. These setters change the view bounds object
            // itself.
            height = (int) (viewBounds.height() * width / viewBounds.width());
            double offSetY = (double) height * viewBounds.width() / width;
            viewBounds.setTop(viewBounds.getBottom() + offSetY);
        }
        // Explicit width and height take precedence over a supplied viewer rectangle.
        if (width != -1 && height != -1) {
            tempParameter.viewer = new Rectangle(0, 0, width, height);
        } else if (viewer != null) {
            tempParameter.viewer = viewer;
        }
        if (viewBounds != null) {
            tempParameter.viewBounds = viewBounds;
        }
        // 校正类型
        RectifyType rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // View bounds drive the rectify type when they are present and center or scale is missing.
        // Only view bounds gives BYVIEWBOUNDS; center, scale and view bounds together give
        // BYCENTERANDMAPSCALE. A rectifyType set earlier is overwritten here.
        if ((center == null || Double.doubleToRawLongBits(scale) == 0) && (viewBounds != null)) {
            rectifyType = RectifyType.BYVIEWBOUNDS;
        }
        tempParameter.rectifyType = rectifyType;
        result = tempParameter;
        result.cacheEnabled = cacheEnabled;
        return result;
    }

    /**
     * Returns a random double within a specified range.
     * 
     * @param startInclusive
     *            the smallest value that can be returned
     * @param endInclusive
     *            the maximum value that can be returned
     * @throws IllegalArgumentException
     *             if the range is invalid
     * @return the random double
     */
    public static double nextRandomDouble(double startInclusive, double endInclusive) {
        // Reversed bounds throw IllegalArgumentException through Validate; equal bounds return
        // start. Otherwise the range is scaled by nextFloat, a value in [0,1), so results have
        // float granularity within the range.
        Validate.isTrue(endInclusive >= startInclusive,
                "Start value must be smaller or equal to end value.");

        if (startInclusive == endInclusive) {
            return startInclusive;
        }

        return startInclusive + ((endInclusive - startInclusive) * random.nextFloat());
    }

    private MapParameter applyLayersParam(MapParameter tempParameter, Map<String, Object> params,
            TempObjRepository repository) {
        // A missing or blank layersID returns the argument unchanged.
        if (null == params.get(MappingUtil.LAYERSIDPARAM)) {
            return tempParameter;
        }
        String layersID = (String) params.get(MappingUtil.LAYERSIDPARAM);
        if (StringUtils.isBlank(layersID)) {
            return tempParameter;
        }
        String temp = layersID.trim();
        // A value not starting with '[' is a saved layer-list id. Without a repository only a
        // warning is logged and the layers stay as they are; an unknown id is a 400 error and a
        // stored non-ArrayList a 500.
        if (!temp.startsWith("[")) {
            // 图层索引以临时图层id表达时，从临时对象仓库中获取图层列表
            if (null == repository) {
                logger.warn(resourceManager.getMessage(MapRestResource.repositoryNotInited.name()));
            } else {
                Object tempObj = repository.get(MappingUtil.TEMPLAYERSSAVENAME, layersID.trim());

                if (null == tempObj) {
                    throw new HttpException(
                            Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager
                                    .getMessage(
                                            MapRestResource.MappingUtilGetOutputParamFormRequestLayrsIDNotExist
                                                    .name(), layersID.trim()));
                }
                // 除了ArrayList<Layer>类型的对象存储，不接受其他类型的缓存对象
                if (tempObj instanceof ArrayList) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Layer> copyLayers = (ArrayList<Layer>) tempObj;
                    // The stored list itself is assigned, not copied, so later edits through this
                    // parameter reach the repository entry.
                    tempParameter.layers = copyLayers;
                } else {
                    throw new HttpException(
                            Status.SERVER_ERROR_INTERNAL,
                            resourceManager
                                    .getMessage(
                                            MapRestResource.MappingUtilGetOutputParamFormRequestLayrsIDNotArrayList
                                                    .name(), layersID.trim()));
                }
            }
        } else {
            // Bracketed lists are used only when forcedSetLayersById is set: a missing ']' throws
            // IllegalStateException, and a bad number inside becomes a 400 error after the
            // brackets are stripped.
            if (isForcedSetLayersById()) {
                if (!temp.endsWith("]")) {
                    throw new IllegalStateException(
                            resourceManager
                                    .getMessage(MapRestResource.TileImageResourceGetMapParameterForCurrentRequestParamParseLayersID_Wrong
                                            .name()));
                }
                try {
                    tempParameter = updateMapParameterLayers(tempParameter, temp.substring(1,
                            temp.length() - 1));
                } catch (NumberFormatException exp) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, exp.getMessage(), exp);
                }

            }
        }
        return tempParameter;
    }

    private boolean isForcedSetLayersById() {
        return forcedSetLayersById;
    }

    private MapParameter applyProjectionParams(MapParameter tempParameter,
            Map<String, Object> params) {
        MapParameter dynamicParameter = null;
        PrjCoordSys prjCoordSys = null;

        // Only the presence of the prjCoordSys key in params matters; the value itself is re-read
        // as JSON from the raw URL parameters.
        if (params.containsKey(PRJCOORDSYSPARAM)) {
            prjCoordSys = getRequestPrjcoordSys();
        }

        if (prjCoordSys != null) {
            // 检查动态投影用的prjcoordsys是否兼容
            checkPrjCoordSysCompatible(tempParameter.prjCoordSys, prjCoordSys);

            // When re-rendering is needed the component returns a parameter whose bounds fit the
            // new projection, and returnImage is copied back from the input. Otherwise only
            // prjCoordSys and the dynamic flag are set on a copy, and the bounds are not
            // converted.
            if (isDynamicProjectionNeeded(params)) {
                try {
                    dynamicParameter = getMapParameterInProjection(tempParameter, prjCoordSys);
                    dynamicParameter.returnImage = tempParameter.returnImage;
                } catch (MapException ex) {
                    throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage(), ex);
                }
            } else {
                dynamicParameter = new MapParameter(tempParameter);
                dynamicParameter.prjCoordSys = prjCoordSys;
                dynamicParameter.dynamicProjection = true;
            }
            // 由于投影变化，单位需要同步
            dynamicParameter.coordUnit = dynamicParameter.prjCoordSys.coordUnit;
        }

        // Without a requested projection the result is still a fresh copy, so later steps never
        // assign fields of the caller's object.
        if (null == dynamicParameter) {
            dynamicParameter = new MapParameter(tempParameter);
        }

        return dynamicParameter;
    }

    private boolean isDynamicProjectionNeeded(Map<String, Object> params) {
        // Re-rendering happens only when not forced off and the request gives neither scale nor
        // viewBounds; for example, a request that supplies scale keeps its values and just stamps
        // the projection.
        boolean dynamicProjectionNeeded = !forcedToDontSetDynamicProjection
                && (params.get(SCALEPARAM) == null && params.get(VIEWBOUNDSPARAM) == null);
        return dynamicProjectionNeeded;
    }

    /**
     * 获取内部资源
     * 
     * @return 内部资源
     */
    public ResourceBase getInnerResource() {
        return this.innerResource;
    }

    /**
     * 获取请求中的地图名
     *
     * @param request
     *            请求
     * @return 请求地图名
     */
    public String getMapName(Request request) {
        // The map name comes from the "mapName" request attribute. A trailing extension is
        // stripped only when it names a supported media type: "world.json" becomes "world" if
        // application/json is supported, while "v1.2" is kept because application/2 is not.
        String requestPath = (String) request.getAttributes().get("mapName");
        if (requestPath.indexOf('.') != -1) {
            int lastIndex = requestPath.lastIndexOf('.');
            String mapExtention = requestPath.substring(lastIndex + 1);
            List<MediaType> supportMediaTypes = getSupportedMediaType();
            String supportMediaType = "";
            if ("html".equalsIgnoreCase(mapExtention)) {
                supportMediaType = "text/html";
            } else {
                supportMediaType = "application/" + mapExtention;
            }
            if (supportMediaTypes.contains(new MediaType(supportMediaType))) {
                requestPath = requestPath.substring(0, lastIndex);
            }
        }
        // The name is URL-decoded as UTF-8 before being compared with the names the components
        // serve.
        String mapName = Reference.decode(requestPath, CharacterSet.UTF_8);
        List<String> mapNames = getSupportedMapNames();
        boolean mapNameIsOk = false;
        for (String map : mapNames) {
            if (map != null && map.equals(mapName)) {
                mapNameIsOk = true;
                break;
            }
        }
        if (mapNameIsOk) {
            return mapName;
        }
        // A name of digits only that matches no map is treated as an index into the supported
        // names: "2" becomes the third name when at least three exist, otherwise the digits are
        // returned as they are.
        if (mapName.matches("\\d*")) {
            int mapNamelenth = Integer.parseInt(mapName);
            if (-1 < mapNamelenth && mapNamelenth < mapNames.size()) {
                mapName = mapNames.get(mapNamelenth);
            }
        }
        return mapName;
    }

    /**
     * 获取支持的 MediaType
     *
     * @return 支持的 MediaType
     */
    public List<MediaType> getSupportedMediaType() {
        return innerResource.getSupportedMediaTypes();
    }

    /**
     * 使用高亮显示图层（TrackingLayer）的所有要素范围作为地图参数中的 viewBounds。
     *
     * @param resultMapParameter
     *            地图参数
     */
    public void setViewBoundsByHighlightTargets(MapParameter resultMapParameter) {
        /* 设置viewBoudns */
        if ((null != resultMapParameter.trackingLayer)
                && (null != resultMapParameter.trackingLayer.highlightTargets)) {
            // The view bounds become the union of all highlight target bounds; null targets leave
            // a null slot in the array passed to union.
            Rectangle2D[] allBounds = new Rectangle2D[resultMapParameter.trackingLayer.highlightTargets
                    .size()];
            List<HighlightTarget> targets = resultMapParameter.trackingLayer.highlightTargets;
            for (int i = 0; i < allBounds.length; i++) {
                HighlightTarget target = targets.get(i);
                if (null != target) {
                    allBounds[i] = target.getBounds();
                }
            }
            Rectangle2D newViewBounds = Rectangle2D.union(allBounds);

            if (null != newViewBounds) {
                // A zero-width union is widened by half its height, else by a thousandth of the
                // full bounds width, else by 10. Example: a point at (5,7) with bounds 2000 wide
                // gives offset 2, so x runs 3..7.
                if (newViewBounds.width() < 1e-16) {
                    double offset = LargeDouble.divide(newViewBounds.height(), 2.0);
                    if (offset < 1e-16) {
                        offset = resultMapParameter.bounds.width() / 1000.0;
                    }
                    if (offset < 1e-16) {
                        offset = 10.0;
                    }
                    double left = newViewBounds.getLeft();
                    newViewBounds.setLeft(LargeDouble.sub(left, offset));
                    newViewBounds.setRight(LargeDouble.add(left, offset));
                }
                // A zero-height union is then grown by half the new width around its top: the
                // point above gets y 5..9, a 4 by 4 box centred on it.
                if (newViewBounds.height() < 1e-16) {
                    double offset = LargeDouble.divide(newViewBounds.width(), 2.0);
                    double top = newViewBounds.getTop();
                    newViewBounds.setBottom(LargeDouble.sub(top, offset));
                    newViewBounds.setTop(LargeDouble.add(top, offset));
                }
                resultMapParameter.viewBounds = newViewBounds;
            }
            // The rectify type is switched to BYVIEWBOUNDS whenever tracking targets exist, even
            // if the union gave no bounds.
            resultMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
        }
    }

    /**
     * @return 请求的参数中获取prjcoordsys类型的参数（dynamicProjection）
     */
    public PrjCoordSys getRequestPrjcoordSys() {
        // Reads the raw JSON text of the prjCoordSys URL parameter; an absent parameter yields
        // null.
        Map<String, String> urlParameter = innerResource.getURLParameter();
        String prjCoordSysJsonStr = urlParameter.get(PRJCOORDSYSPARAM);
        return getPrjcoordSysFromJson(prjCoordSysJsonStr);
    }

    /**
     * 根据输入的JSON字符串获取PrjCoordSys
     * 
     * @return prjcoordsys
     */
    public static PrjCoordSys getPrjcoordSysFromJson(String prjCoordSysJsonStr) {
        // Null text yields null. Invalid JSON is a 400 error, and a positive EPSG code is replaced
        // by the registered system before the unit fix-ups below.
        if (prjCoordSysJsonStr == null) {
            return null;
        }
        PrjCoordSys prjCoordSys;
        try {
            prjCoordSys = new JsonConverter().to(prjCoordSysJsonStr,
                    PrjCoordSys.class);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("MappingUtilGetRequestPrjcoordSysPARAMNOTVALIDJSON",
                            PRJCOORDSYSPARAM), e);
        }
        PrjCoordSys tempCoordSys = resolveEpsgPrjCoordSys(prjCoordSys);
        // 百度和GCJ02坐标系需补全坐标单位、距离单位和地理坐标系
        if (tempCoordSys.epsgCode == PrjCoordSysType.PCS_BDMERCATOR.value() || tempCoordSys.epsgCode == PrjCoordSysType.PCS_GCJ02MERCATOR.value()) {
            tempCoordSys.coordUnit = Unit.METER;
            tempCoordSys.distanceUnit = Unit.METER;
            tempCoordSys.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
        } else if (tempCoordSys.epsgCode == PrjCoordSysType.PCS_BD.value() || tempCoordSys.epsgCode == PrjCoordSysType.PCS_GCJ02.value()) {
            tempCoordSys.coordUnit = Unit.DEGREE;
            tempCoordSys.distanceUnit = Unit.METER;
            tempCoordSys.coordSystem = PrjCoordSysConversionTool.getWGS1984().coordSystem;
        }
        return tempCoordSys;
    }

    /**
     * 根据指定坐标系获取地图当前的状态参数。
     *
     * @param mapName
     *            地图名称。
     * @param prjCoordSys
     *            投影坐标系。
     * @return 地图内容信息（MapContent）
     * @throws com.torrerio.services.rest.HttpException
     *             地图不存在、状态参数为空、内部异常
     */
    public MapContent getMapContent(String mapName, PrjCoordSys prjCoordSys) {
        // Content is built from the default parameter and rebuilt after re-rendering when a
        // projection is given. IllegalStateException becomes 400 and MapException 500, while an
        // HttpException from the lookup passes through unchanged.
        MapContent mapContent = null;
        try {
            com.torrerio.services.components.Map component = getMapComponent(mapName);
            MapParameter tempParameter = component.getDefaultMapParameter(mapName);
            mapContent = new MapContent(tempParameter);
            if (prjCoordSys != null) {
                checkPrjCoordSysCompatible(tempParameter.prjCoordSys, prjCoordSys);
                tempParameter = getMapParameterInProjection(tempParameter, prjCoordSys);
                mapContent = new MapContent(tempParameter);
            }
            // The list of projections the component can serve dynamically is attached whether or
            // not a projection was requested.
            List<PrjCoordSys> prjCoordSyses = component.getDynamicPrjCoordsyses(mapName);
            mapContent.dynamicPrjCoordSyses = prjCoordSyses;
        } catch (IllegalStateException ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        } catch (MapException ex) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage(), ex);
        }
        return mapContent;
    }

    /**
     * 判断当前组件是否支持指定的prjCoordSys
     *
     * @param mapName
     *            mapName
     * @param prjCoordSys
     *            投影坐标系
     * @throws com.torrerio.services.rest.HttpException
     *             不支持指定的投影坐标系时抛出该异常
     */
    public void checkPrjCoordSysSupported(String mapName, PrjCoordSys prjCoordSys) {

        // A PCS_ALL entry accepts any projection; otherwise some entry must be equal to the
        // requested one. Null entries are skipped, and a null or empty list counts as unsupported,
        // a 400 error.
        com.torrerio.services.components.Map component = getMapComponent(mapName);
        List<PrjCoordSys> prjCoordSyses = null;
        try {
            prjCoordSyses = component.getDynamicPrjCoordsyses(mapName);
        } catch (MapException ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        }
        boolean isPrjcoordsysSupported = false;
        if (prjCoordSyses != null) {
            for (PrjCoordSys theCoordsys : prjCoordSyses) {
                if (theCoordsys == null) {
                    continue;
                }

                if (PrjCoordSysType.PCS_ALL.equals(theCoordsys.type)) {
                    isPrjcoordsysSupported = true;
                    break;
                }
                if (theCoordsys.equals(prjCoordSys)) {
                    isPrjcoordsysSupported = true;
                    break;
                }
            }
        }
        if (!isPrjcoordsysSupported) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(MapRestResource.MappingUtilProjectionUnsupport.name()));
        }

    }

    /**
     * 获取对当前组件支持的epsg code值
     *
     * @param mapName
     *            地图名称。
     * @return 支持的prj的epsg code值的列表
     * @throws com.torrerio.services.rest.HttpException
     *             内部服务异常，指定地图不存在
     */
    public List<String> getSupportedEpsgCodes(String mapName) {
        // Codes are returned as strings. A PCS_ALL entry adds the WGS84 and Mercator codes without
        // a duplicate check, while other codes are added once each.
        List<String> strs = new ArrayList<String>();
        com.torrerio.services.components.Map component = getMapComponent(mapName);

        if (component == null) {
            return strs;
        }
        List<PrjCoordSys> prjCoordSyses = null;
        try {
            prjCoordSyses = component.getDynamicPrjCoordsyses(mapName);
        } catch (MapException ex) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
        }
        if (CollectionUtils.isEmpty(prjCoordSyses)) {
            return strs;
        }
        for (PrjCoordSys curPrj : prjCoordSyses) {
            if (curPrj.type.equals(PrjCoordSysType.PCS_ALL)) {
                strs.add(PrjCoordSysType.PCS_WGS84.value() + "");
                strs.add(PrjCoordSysType.PCS_MERCATOR.value() + "");
            } else {
                if (!strs.contains(curPrj.epsgCode + "")) {
                    strs.add(curPrj.epsgCode + "");
                }
            }
        }
        return strs;
    }

    /**
     * 处理地理要素JSON字符串，获取地理要素
     * 
     * @param restLetDecoder
     *            restlet提供的解码器
     */
    public List<HighlightTarget> getHighlightTargets(String entityText, Decoder restLetDecoder) {
        // The entity must be a JSON array; each element's JSON text is decoded separately into a
        // HighlightTarget, and any failure becomes a 400 error.
        List<HighlightTarget> targets = new ArrayList<HighlightTarget>();
        try {
            JSONArray targetJsons = new JSONArray(entityText);
            for (int i = 0; i < targetJsons.length(); i++) {
                HighlightTarget target = restLetDecoder.toObject(
                        targetJsons.optString(i), HighlightTarget.class);
                targets.add(target);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return targets;
    }

    /**
     * <p>
     * 获取切片对应的分辨率。
     * </p>
     * 
     * @param mapName
     *            地图名
     * @param scale
     *            比例尺
     * @param width
     *            tile的宽
     * @param mapParameter 最新更新的地图参数信息
     * @param mapComponent
     *            地图component
     * @return Tile分辨率
     */
    public TileInfo getTileInfo(String mapName, double scale, int width,
            MapParameter mapParameter, com.torrerio.services.components.Map mapComponent) {
        // The shared map is created lazily with a check, a lock on the context and a second check,
        // so concurrent first calls install only one map.
        RestContext restContext = innerResource.getRestContext();
        if (!(restContext.get(MappingUtil.RESOLUTIONMAP_CONTEXT_KEY) instanceof ConcurrentHashMap)) {
            synchronized (restContext) {
                if (!(restContext.get(MappingUtil.RESOLUTIONMAP_CONTEXT_KEY) instanceof ConcurrentHashMap)) {
                    restContext.put(MappingUtil.RESOLUTIONMAP_CONTEXT_KEY,
                            new ConcurrentHashMap<TileBoundsKey, TileInfo>());
                }
            }
        }

        ConcurrentHashMap<TileBoundsKey, TileInfo> boundsMap = (ConcurrentHashMap<TileBoundsKey, TileInfo>) restContext
                .get(MappingUtil.RESOLUTIONMAP_CONTEXT_KEY);
        // Entries are keyed by projection, scale and mapParameter.name; the mapName argument
        // appears only in error messages.
        TileBoundsKey boundsKey = new TileBoundsKey(mapParameter.prjCoordSys, scale, mapParameter.name);
        TileInfo info = boundsMap.get(boundsKey);
        if (info != null) {
            return info;
        }

        // 初始化该Map的相关资源
        TileInfo tileInfo;
        // A lock-free hit returns at once. On a miss the map is locked and checked again, so one
        // thread computes the entry while the others wait and then reuse it.
        synchronized (boundsMap) {
            info = boundsMap.get(boundsKey);
            if (info != null) {
                return info;
            }
            if (boundsMap.size() >= MAX_TILEINFO_COUNT) {
                boundsMap.clear();
            }

            // Renders a width by width viewer at the given scale with caching and visible-scale
            // limits off and no image returned, so only the computed view bounds are used.
            MapParameter param = new MapParameter(mapParameter);
            param.cacheEnabled = false;
            param.viewer = new Rectangle(0, 0, width, width);
            param.scale = scale;
            param.visibleScalesEnabled = false;
            param.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            param.returnImage = false;
            ImageOutputOption option = new ImageOutputOption();
            try {
                MapImage mapImage = mapComponent.getMapImage(param, option);
                if (null != mapImage && null != mapImage.mapParam
                        && null != mapImage.mapParam.viewBounds) {
                    Rectangle2D mapBounds = mapImage.mapParam.viewBounds;
                    Rectangle2D entireBounds = mapImage.mapParam.bounds;
                    // Resolution is map units per pixel: view bounds 512 units wide over a
                    // 256-pixel tile give 2. A missing image, parameter or view bounds, or a
                    // MapException, becomes IllegalStateException.
                    tileInfo = new TileInfo(entireBounds, LargeDouble.divide(mapBounds.width(),
                            width, 22));
                } else {
                    throw new IllegalStateException(resourceManager.getMessage(
                            MapRestResource.getTileBoundsFailed.name(), mapName, String.valueOf(scale)));
                }
            } catch (MapException e) {
                throw new IllegalStateException(resourceManager.getMessage(
                        MapRestResource.getTileBoundsFailed.name(), mapName, String.valueOf(scale)), e);
            }

            boundsMap.put(boundsKey, tileInfo);
        }
        return tileInfo;

    }

    /**
     * 根据参考对象解析图层列表
     */
    protected Object decoderLayersByReference(String entityText, List<?> references,
            boolean elementRemain) throws JSONException {
        // The text must be a JSON array, and elements are taken by position, one per reference.
        JSONArray layerJsons = new JSONArray(entityText);
        List<Layer> layers = new ArrayList<Layer>();
        if (references != null) {
            int index = 0;
            for (Object reference : references) {
                DecoderSetting decoderSetting = new DecoderSetting();
                decoderSetting.reference = reference;
                // elementRemain is false for the layer itself; the caller's value applies only to
                // the subLayers field of UGCMapLayer through the collection field setting.
                decoderSetting.elementRemain = false;
                decoderSetting.fieldSettingMap = new HashMap<>();
                // Each reference decodes the JSON element at the same position, so the result
                // holds one layer per reference. If references is null, an empty list is returned.
                List subLayerDecodersSettings = new ArrayList<>();
                CollectionFieldDecoderSetting subLayerSetting = new CollectionFieldDecoderSetting();
                subLayerSetting.fieldName = "subLayers";
                subLayerSetting.elementRemain = elementRemain;
                subLayerDecodersSettings.add(subLayerSetting);
                decoderSetting.fieldSettingMap.put(UGCMapLayer.class, subLayerDecodersSettings);

                JsonConverter jsonConverter = new JsonConverter();
                Object layer = jsonConverter.toObject(layerJsons.optString(index++), Layer.class,
                        decoderSetting);
                layers.add((Layer) layer);
            }
        }

        return layers;
    }

    private boolean isGeometryNull(QueryParameterSet queryParameterSet) {
        // Only an exact "geometry=null" counts; "geometry=null&x=1" does not.
        if (queryParameterSet != null) {
            String customParams = queryParameterSet.customParams;
            if (customParams != null && customParams.length() > 0
                    && customParams.equals("geometry=null")) {
                return true;
            }
        }
        return false;
    }

    /*
     * 所有"."替换为"#"
     */
    private void replaceDotInQueryNames(QueryParameterSet queryParameterSet) {
        // Renames in place on the caller's set, for example "Layer.Sub" becomes "Layer#Sub";
        // entries with a null name are left as they are.
        if (queryParameterSet != null && queryParameterSet.queryParams != null) {
            for (QueryParameter queryParameter : queryParameterSet.queryParams) {
                if (queryParameter.name != null) {
                    queryParameter.name = queryParameter.name.replace('.', '#');
                }
            }
        }
    }

    // region 私有或保护方法

    /**
     * 检查投影的兼容性。任一投影为平面坐标系时两者必须相同；自定义投影必须指定地理坐标系。
     *
     * @throws com.torrerio.services.rest.HttpException
     *             参数非法
     */
    private void checkPrjCoordSysCompatible(PrjCoordSys sourcePrjCoordSys, PrjCoordSys pcs) {
        // A planar system on either side requires both to be equal, otherwise a 400 error naming
        // the requested EPSG code.
        if (PrjCoordSysType.PCS_NON_EARTH.equals(sourcePrjCoordSys.type)
                || PrjCoordSysType.PCS_NON_EARTH.equals(pcs.type)) {
            if (!sourcePrjCoordSys.equals(pcs)) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(MapRestResource.MappingUtilEnsureDynanmicProjectionVolidUnsupported
                                        .name(), String.valueOf(pcs.epsgCode)));
            }
            logger.debug(resourceManager.getMessage(MapRestResource.MappingUtilGeodetic.name()));
        }

        // A user-defined target must carry a geographic coordinate system, otherwise a 400 error.
        if (PrjCoordSysType.PCS_USER_DEFINED.equals(pcs.type)) {
            if (pcs.coordSystem == null) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage(MapRestResource.MappingUtilEnsureDynanmicProjectionVolidNoGeoCoordSys
                                        .name()));
            }

        }
    }

    /**
     * 获取新的投影坐标系下的地图图片参数信息。本方法用于地图图片动态投影时将原数据投影转换成新的投影。
     * 
     * @throws MapException
     *             获取地图图片失败
     */
    private MapParameter getMapParameterInProjection(MapParameter mapParameter,
            PrjCoordSys prjCoordSys) throws MapException {
        // The component is found by mapParameter.name. The copy renders without caching, without
        // an image and without custom entire bounds, so the returned parameter reflects the new
        // projection only.
        com.torrerio.services.components.Map component = getMapComponent(mapParameter.name);
        MapParameter newMapParam = new MapParameter(mapParameter);
        newMapParam.dynamicProjection = true;
        // 修改渲染参数为想要的参数
        newMapParam.prjCoordSys = prjCoordSys;
        newMapParam.cacheEnabled = false;
        newMapParam.returnImage = false;
        newMapParam.customEntireBoundsEnabled = false;
        // 对范围进行转换
        ImageOutputOption option = new ImageOutputOption();
        // Valid view bounds are converted into the target projection first: custom-data
        // projections with a custom EPSG code convert only the corners through convertBounds, and
        // all others use CoordinateConversionTool.
        if (newMapParam.viewBounds != null && newMapParam.viewBounds.isValid()) {
            Rectangle2D transBounds;
            if (CloudTransformationUtil.isCustomDataPrjCoordSysType(mapParameter.customPrjCoordSysType)
                    && CloudTransformationUtil.isCustomEpsgCode(prjCoordSys.epsgCode)) {
                transBounds = convertBounds(newMapParam.viewBounds, mapParameter.prjCoordSys.epsgCode, prjCoordSys.epsgCode);
            } else {
                transBounds = CoordinateConversionTool.convert(newMapParam.viewBounds,
                        mapParameter.prjCoordSys, prjCoordSys);
            }

            newMapParam.viewBounds = transBounds;
            // BYVIEWBOUNDS makes the component fit the converted bounds instead of keeping center
            // and scale from the source projection.
            newMapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
        }
        MapImage mapImage = component.getMapImage(newMapParam, option);
        MapParameter resultMapParameter = mapImage.mapParam;

        return resultMapParameter;
    }

    // endregion

    /**
     * 判断是否为经 iPortal 代理转发的请求
     * @return 请求头中包含 iportalproxy_targethost 时返回 true，否则返回 false
     */
    public boolean isIportalProxyRequest() {
        // Reads the raw header series that Restlet stores under "org.restlet.http.headers"; the
        // answer is true only when the proxy target-host header is present.
        Map<String, Object> attributes = innerResource.getRequest().getAttributes();
        Series headers = (Series) attributes.get("org.restlet.http.headers");
        if (headers != null && headers.getValues("iportalproxy_targethost") != null) {
            return true;
        }
        return false;
    }

    /**
     * Cache key for getTileInfo. Equality and hash both use projection, scale and map name, so
     * they stay consistent; scales are compared exactly, so 0.001 and 0.0010000001 are different
     * entries.
     */
    public static class TileBoundsKey {
        private PrjCoordSys prjCoordSys;
        private double scale;
        //不同的地图以下参数相同，故现在需考虑mapname对缓存的影响。
        private String mapName;
        public TileBoundsKey(PrjCoordSys prjCoordSys, double scale, String mapName) {
            this.prjCoordSys = prjCoordSys;
            this.scale = scale;
            this.mapName = mapName;
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashcodeBuilder = new HashCodeBuilder();
            hashcodeBuilder.append(prjCoordSys).append(scale).append(mapName);
            return hashcodeBuilder.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TileBoundsKey)) {
                return false;
            }
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            TileBoundsKey compareObject = (TileBoundsKey) obj;
            equalsBuilder.append(this.prjCoordSys, compareObject.prjCoordSys);
            equalsBuilder.append(this.scale, compareObject.scale);
            equalsBuilder.append(this.mapName, compareObject.mapName);
            return equalsBuilder.isEquals();
        }
    }

    /**
     * Cached result of one tile probe: map units per pixel at the probed scale and the map's full
     * bounds. Equality and hash use both fields.
     */
    public static class TileInfo {
        public double resolution;
        public Rectangle2D entireBounds;

        public TileInfo(Rectangle2D bounds, double resolution) {
            this.entireBounds = bounds;
            this.resolution = resolution;
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashcodeBuilder = new HashCodeBuilder();
            hashcodeBuilder.append(this.entireBounds).append(this.resolution);
            return hashcodeBuilder.toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TileInfo)) {
                return false;
            }
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            TileInfo compareObject = (TileInfo) obj;
            equalsBuilder.append(this.entireBounds, compareObject.entireBounds);
            equalsBuilder.append(this.resolution, compareObject.resolution);
            return equalsBuilder.isEquals();
        }
    }

    /**
     * 重定向的地址，目标服务器是使用了端口映射
     * @param imgUrl 带占位符的图片
     * @return 重定向的地址，目标服务器是使用了端口映射
     */
    public String getNeedRedirectUrl(String imgUrl) {
        // With a proxyIdentify query value, "{port}" becomes the request port plus "/" plus that
        // value: port 8090 and "abc" give "8090/abc". Otherwise HttpUtil replaces the port part,
        // and in both cases the host is then replaced with the request's host domain.
        Form queries = innerResource.getQuery();
        String proxyidentify = null;
        String redirectUrl;
        if (queries != null && !queries.isEmpty()) {
            proxyidentify = queries.getFirstValue("proxyIdentify");
        }
        if (StringUtils.isNotBlank(proxyidentify)) {
            String targetPort = HttpUtil.getRequestPort(innerResource.getRequest());
            redirectUrl = imgUrl.replace("{port}",
                            targetPort + "/" + proxyidentify);
        } else {
            redirectUrl = HttpUtil.replacePortPart(imgUrl, innerResource.getRequest());
        }
        redirectUrl = Tool.replaceIPPart(redirectUrl, innerResource.getRequest().getResourceRef().getHostDomain());
        return redirectUrl;
    }

    /**
     * 使用代理请求头中的目标主机和端口替换图片地址中的占位符
     * @param imgUrl 带占位符的图片
     * @return 替换后的地址
     */
    public String getNotRedirectUrl(String imgUrl) {
        // Expects the proxy target-host header in host:port form: the part before the first ':'
        // replaces the host, and the part after it replaces "{port}".
        Series series = (Series) innerResource.getRequest().getAttributes().get("org.restlet.http.headers");
        String targetHostAndPort = series.getValues("iportalproxy_targethost");
        String[] arr = targetHostAndPort.split(":");
        String redirectUrl = Tool.replaceIPPart(imgUrl, arr[0])
                    .replace("{port}", arr[1]);
        return redirectUrl;
    }

}
