/*
 * Serves a map's vector tiles over REST: request parameters are turned by VectorTileParamBuilder
 * into a VectorTileParameter, optionally given per-layer field lists, and passed to the map
 * component, whose result depends on the negotiated media type. HTML requests get the built
 * parameters back for display instead of a tile. The inner LayersInfoCache keeps each layer's
 * field schema in a map stored in the shared RestContext, so schema queries run once per map and
 * layer across resource instances. Capability flags read in the constructor decide whether MVT
 * output comes straight from the component or from its generic vector tile call.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.encoders.MVTEncoder;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.rest.util.VectorTileParamBuilder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 请求的示例：http://localhost:8090/iserver/services/map-china400/rest/maps/
 * China/tileFeature.mvt?scale=2.7417004367813E7&x=213&y=98&width=256&height=256
 * &origin={x:-180,y:90}&transparent=true
 *
 * */
public class TileFeatureResource extends SimpleAlgorithmResultResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");
    private static final LocLogger logger = LogUtil.getLocLogger(TileFeatureResource.class, resourceManager);

    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String ORIGIN_KEY = "origin";
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String Z_KEY = "z";
    private static final String LAYERS_ID_KEY = "layersID";
    private static final String SCALE_KEY = "scale";
    private static final String CACHE_ENABLED_KEY ="cacheEnabled";
    private static final String CACHE_PARAM_KEY = "_cache";
    private static final String EXPANDS_KEY = "expands";
    private static final String RETURN_ATTRIBUTES_KEY = "returnAttributes";
    private static final String COMPRESS_TOLERANCE_KEY = "compressTolerance";
    private static final String LAYER_NAMES_KEY = "layerNames";
    private static final String COORDINATE_TYPE_KEY = "coordinateType";
    private static final String RETURN_CUT_EDGES_KEY = "returnCutEdges";
    private static final String VIEW_BOUNDS_KEY = "viewBounds";
    /**
     * Trimmed map name taken from the request; empty when the request carried none, and used both
     * to pick the map component and as part of layer cache keys.
     */
    private final String mapName;
    private final MappingUtil mappingUtil = new MappingUtil(this,
            false, true);
    private final Map mapComponent;
    private final LayersInfoCache layersInfoCache;
    /**
     * Set once in the constructor; runArithMetic serves MVT directly from getMVTTile only when
     * both this and mbStyleSupported are true.
     */
    private boolean mvtSupported;
    private boolean mbStyleSupported;
    private VectorTileParamBuilder paramBuilder;
    private static final String PRJ_COORD_SYS_KEY ="prjCoordSys";

    public TileFeatureResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Order matters here: mapName must be resolved and trimmed before the map component,
        // cache, builder and capability flags are created, since all of them depend on it.
        String mapName = this.mappingUtil.getMapName(request);
        if (StringUtils.isEmpty(mapName)) {
            logger.warn(resourceManager.getMessage(MapRestResource.paramNull.name(), "mapName"));
            // A missing name is logged and replaced by an empty string so trim() and the later
            // lookups never receive null.
            mapName = "";
        }
        this.mapName = mapName.trim();
        mapComponent = mappingUtil.getMapComponent(this.mapName);
        this.layersInfoCache = new LayersInfoCache();
        paramBuilder = new VectorTileParamBuilder(mapComponent, this.mapName);
        this.mvtSupported = this.mapComponent.support(this.mapName, MapCapability.MVTCapabilities);
        this.mbStyleSupported = this.mapComponent.support(this.mapName, MapCapability.MBStyle);
    }

    /**
     * 调用组件MapComponent 的 getVectorTile 方法获取各个图层以及各个要素。
     * 流程：1、初始化算法所需要的参数
     *      2、调用组件进行算法运行
     * */
    @Override
    protected Object runArithMetic(java.util.Map<String, Object> arithParas) {
        Object vectorTile = null;
        try {
            // A null parameter map yields a null result rather than an error.
            if (arithParas == null) {
                return vectorTile;
            }
            // 组装参数，使用VectorTileParameter对象进行传递,mapServer 组装逻辑
            VectorTileParameter vectorTileParam = this.paramBuilder.builderVectorTileParameter(arithParas);
            // 矢量切片中的属性fields和searchFields无法设置，如果需要返回属性，通过下面的方式访问，防止空指针
            if (vectorTileParam.returnAttributes && ArrayUtils.isNotEmpty(vectorTileParam.layers)) {
                // Fields are filled in per layer from LayersInfoCache; a layer whose schema lookup
                // failed keeps whatever the builder set.
                VectorTileLayer[] vectorTileLayers = vectorTileParam.layers;
                for (VectorTileLayer vectorTileLayer : vectorTileLayers) {
                    this.applyRecordsetFields(vectorTileLayer);
                }
            }
            // For HTML the tile itself is never produced; the built parameters plus x, y and
            // layersID (0, 0 and an empty string when absent) are returned for the page.
            if (this.mappingUtil.isHtmlMediaTypeReturn()) {
                // 返回HTML页面时，返回切片参数
                final java.util.Map<String, Object> debugParams = new HashMap<String, Object>();
                debugParams.put("vectorTileParameter", vectorTileParam);
                // 设置相关的参数
                debugParams.put(X_KEY, arithParas.get(X_KEY) != null ? arithParas.get(X_KEY) : 0);
                debugParams.put(Y_KEY, arithParas.get(Y_KEY) != null ? arithParas.get(Y_KEY) : 0);
                debugParams.put(LAYERS_ID_KEY, arithParas.get(LAYERS_ID_KEY) != null ? arithParas.get(LAYERS_ID_KEY) : "");
                return debugParams;
            } else {
                // TileFeature 请求的参数，设置参数的输出范围
                if (arithParas.get(VIEW_BOUNDS_KEY) != null) {
                    vectorTileParam.tileOutputType = TileOutputType.ViewBounds;
                } else if (arithParas.get(Z_KEY) != null) {
                    vectorTileParam.tileOutputType = TileOutputType.ZXY;
                } else {
                    vectorTileParam.tileOutputType = TileOutputType.ScaleXY;
                }
                // The preferred variant's subtype decides the encoding: MVT subtypes get a binary
                // tile, anything else gets the VectorTileData object for the response encoder.
                String mediaTypeSubType = getPreferredVariant().getMediaType().getSubType();
                if (ArrayUtils.contains(MVTEncoder.getMvtsubtypes(), mediaTypeSubType)) {
                    // mvt响应的访问控制缓存时间为3小时
                    getResponse().setAccessControlMaxAge(3 * 60 * 60);
                    vectorTileParam.tileType = TileType.MVTTile;
                    // 如果图层支持MVT服务以及MB样式，则不编码
                    if (mvtSupported && mbStyleSupported) {
                        return this.mapComponent.getMVTTile(vectorTileParam);
                    } else {
                        // 计算算法方法返回的数据类型
                        VectorTileData vectorTileData = this.mapComponent.getVectorTile(vectorTileParam);
                        // An absent or empty tile payload is returned as a zero-length array so
                        // the response body is empty rather than null.
                        if (ArrayUtils.isEmpty(vectorTileData.tileData)) {
                            return new byte[0];
                        } else {
                            return vectorTileData.tileData;
                        }
                    }
                } else {
                    // 计算算法方法返回的数据类型
                    vectorTileParam.tileType = TileType.Vector;
                    return this.mapComponent.getVectorTile(vectorTileParam);
                }
            }
        } catch (MapException e) {
            // Component failures surface as HTTP 500 carrying the component's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    @Override
    protected java.util.Map<String, Class> createArithParamClassMappings() {
        // Maps each accepted request parameter to the Java type it is read as; z and viewBounds
        // stay strings, and returnCutEdges is a boxed Boolean, which can hold null.
        java.util.Map<String, Class> arithParaClassMappings = new HashMap<String, Class>();
        arithParaClassMappings.put(SCALE_KEY, double.class);
        arithParaClassMappings.put(X_KEY, long.class);
        arithParaClassMappings.put(Y_KEY, long.class);
        arithParaClassMappings.put(Z_KEY, String.class);
        arithParaClassMappings.put(WIDTH_KEY, int.class);
        arithParaClassMappings.put(HEIGHT_KEY, int.class);
        arithParaClassMappings.put(ORIGIN_KEY, Point2D.class);
        arithParaClassMappings.put(LAYERS_ID_KEY, String.class);
        arithParaClassMappings.put(CACHE_ENABLED_KEY, boolean.class);
        arithParaClassMappings.put(CACHE_PARAM_KEY, boolean.class);
        arithParaClassMappings.put(EXPANDS_KEY, String.class);
        arithParaClassMappings.put(RETURN_ATTRIBUTES_KEY, boolean.class);
        arithParaClassMappings.put(COMPRESS_TOLERANCE_KEY, int.class);
        arithParaClassMappings.put(LAYER_NAMES_KEY, String.class);
        arithParaClassMappings.put(COORDINATE_TYPE_KEY, CoordinateType.class);
        arithParaClassMappings.put(RETURN_CUT_EDGES_KEY, Boolean.class);
        arithParaClassMappings.put(VIEW_BOUNDS_KEY, String.class);
        arithParaClassMappings.put(PRJ_COORD_SYS_KEY, PrjCoordSys.class);
        return arithParaClassMappings;
    }

    /**
     * 综合判断判断服务是否存在，包括：
     * 1.判断地图是否存在。
     * 2.判断地图是否支持矢量切片服务。
     * 3.判断地图是否支持Mapbox Vector Tile服务。
     *
     * @return 服务是否存在。
     */
    public boolean isResourceExist() {
        // Existence requires the map plus at least one of the vector tile, MVT or MapBox style
        // capabilities; a map lacking all three is treated as absent.
        if (!this.mappingUtil.isMapExist(this.mapName)) {
            return false;
        }
        Map mapComp = this.mappingUtil.getMapComponent(this.mapName);
        return mapComp.support(this.mapName, MapCapability.VectorTile)
                || mapComp.support(this.mapName, MapCapability.MVTCapabilities)
                || mapComp.support(this.mapName, MapCapability.MBStyle);
    }

    @Override
    protected void checkUrlParamValid(java.util.Map params) {

    }

    @Override
    protected boolean supportChildResourceInfo(ChildResourceInfo childResourceInfo) {
        // "vectorSymbols"资源仅在支持VectorTile时显示，"sprites"资源不显示
        if ("vectorSymbols".equalsIgnoreCase(childResourceInfo.resourceConfigID)) {
            return this.mapComponent.support(this.mapName, MapCapability.VectorTile);
        } else if ("sprites".equalsIgnoreCase(childResourceInfo.resourceConfigID)) {
            return false;
        } else {
            // Every other child resource is listed.
            return true;
        }
    }


    /**
     * 为vectorTileLayer设置 fields 数组
     */
    private void applyRecordsetFields(VectorTileLayer vectorTileLayer) {
        // Fetches the layer's schema from the cache or by query; null means the query failed, and
        // the layer is then left untouched.
        Recordset layersInfo = this.layersInfoCache.get(vectorTileLayer.name);
        if (layersInfo == null) {
            return;
        }
        vectorTileLayer.fields = layersInfo.fields;
        // searchFields is narrowed to name-like fields, while fields and fieldTypes keep the full
        // schema in matching order.
        vectorTileLayer.searchFields = this.filterNameFields(layersInfo.fields);
        vectorTileLayer.fieldTypes = layersInfo.fieldTypes;
    }

    /**
     * 过滤包含"name"字符串（不区分大小写）的项目
     */
    private String[] filterNameFields(String[] fields) {
        // Null or empty input yields an empty array, never null.
        if (ArrayUtils.isEmpty(fields)) {
            return new String[0];
        }

        List<String> validFields = new ArrayList<String>();
        for (String field : fields) {
            // Case-insensitive substring match, e.g. [NAME, SmID, CityName] gives [NAME,
            // CityName].
            if (field.toLowerCase().contains("name")) {
                validFields.add(field);
            }
        }
        return validFields.toArray(new String[validFields.size()]);
    }

    /**
     * 每个地图维护一个缓存，记录各个图层的字段信息。
     */
    private class LayersInfoCache {

        /**
         * Context key under which one ConcurrentHashMap is shared by all instances; it holds
         * entries for every map, kept apart by the cache key prefix.
         */
        private static final String CACHE_KEY = "TileFeature_LayersInfoCache";
        private java.util.Map<String, Recordset> cache;

        public LayersInfoCache() {
            // Double-checked creation: the unsynchronized check is a fast path, and the re-check
            // inside synchronized(context) keeps concurrent first requests from each installing a
            // new map and dropping each other's entries. A value of another type under the key is
            // replaced.
            RestContext context = getRestContext();
            Object obj = context.get(CACHE_KEY);
            if (obj == null || !(obj instanceof ConcurrentHashMap)) {
                synchronized (context) {
                    obj = context.get(CACHE_KEY);
                    if (obj == null || !(obj instanceof ConcurrentHashMap)) {
                        context.put(CACHE_KEY, new ConcurrentHashMap<String, Recordset>());
                    }
                }
            }
            cache = (ConcurrentHashMap<String, Recordset>) context.get(CACHE_KEY);
        }

        public Recordset get(String layerName) {
            // The length prefix keeps keys unique when names contain '/': map a/b with layer c
            // gives 3:a/b/c, while map a with layer b/c gives 1:a/b/c.
            String cacheKey = mapName.length() + ":" + mapName + "/" + layerName;
            Recordset result = cache.get(cacheKey);
            if (result != null) {
                return result;
            }

            QueryParameterSet param = new QueryParameterSet();
            QueryParameter queryParam = new QueryParameter();
            queryParam.name = layerName;
            // The filter 0=1 is never true, so together with QueryOption.FIELD the query returns
            // the layer's field schema without any records.
            queryParam.attributeFilter = "0=1";
            param.queryParams = new QueryParameter[]{queryParam};
            param.queryOption = QueryOption.FIELD;

            // A MapException returns null without caching, so the next request queries again; any
            // other exception caches an empty schema and is not retried.
            try {
                QueryResult queryResult = mapComponent.queryBySQL(mapName, param);
                // No recordsets means a schema with zero fields, cached like any other result;
                // otherwise only the first recordset is used.
                if (queryResult == null || ArrayUtils.isEmpty(queryResult.recordsets)) {
                    result = new Recordset();
                    result.fields = new String[0];
                    result.fieldTypes = new FieldType[0];
                } else {
                    result = queryResult.recordsets[0];
                }
            } catch (MapException e) {
                // 属性信息不是必要项，吞掉异常，出错时返回null
                return null;
            } catch (Exception e) {
                // 查询不到图层名称，则返回空的结果
                result = new Recordset();
                result.fields = new String[0];
                result.fieldTypes = new FieldType[0];
            }

            // Two threads missing at the same time may both query; the later put replaces the
            // earlier entry.
            cache.put(cacheKey, result);
            return result;
        }
    }
}
