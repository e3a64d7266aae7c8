/*
 * Turns a request parameter map into a VectorTileParameter that describes one vector tile, either
 * for a dataset (from the Data and dataset/datasource constructor) or for a map (from the Map and
 * map name constructor). Each build method starts with parseParameter for the shared flags, then
 * works out the origin, scale, pixel viewer and geographic extent, preferring explicit request
 * values over ones derived from tile indices and zoom. The map path also picks which layers to
 * render and their expands. Each build method reads only the fields set by its matching
 * constructor, so a builder must be used with the method that fits how it was built.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.VectorTileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class VectorTileParamBuilder {

    /**
     * Resource bundle for localized log messages; used only by getMapBounds when a style lookup
     * fails.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");
    private static final LocLogger logger = LogUtil.getLocLogger(VectorTileParamBuilder.class, resourceManager);
    // 图片宽度
    public static final String WIDTH_STR = "width";
    // 图片高度
    public static final String HEIGHT_STR = "height";
    // 原点
    public static final String ORIGIN_STR = "origin";

    public static final int DEFAULT_WIDTH = 256;
    public static final int DEFAULT_HEIGHT = 256;


    public static final String X_STR = "x";
    public static final String Y_STR = "y";
    public static final String Z_STR = "z";

    public static final String LAYERSID_STR = "layersID";
    public static final String SCALE_STR = "scale";
    public static final String CACHEENABLED_STR = "cacheEnabled";
    public static final String CACHE_STR = "_cache";

    public static final String EXPANDS_STR = "expands";

    public static final String RETURN_ATT_STR = "returnAttributes";
    public static final String COMPRESS_TOLERANCE = "compressTolerance";

    public static final String LAYERNAMES_STR = "layerNames";
    public static final String COORDINATE_TYPE = "coordinateType";
    public static final String RETURN_CUTEDGES = "returnCutEdges";
    public static final String VIEWBOUNDS = "viewBounds";
    public static final String PRJCOORDSYS = "prjCoordSys";
    public static final String RETURNFIELDS = "returnFields";


    /**
     * Map-side state, set only by the two-argument constructor and read by
     * builderVectorTileParameter, getMapBounds and computeScale's callers on that path.
     */
    private Map map;

    private String mapName;

    /**
     * Dataset-side state, set only by the three-argument constructor and read by
     * buildDatasetVectorTileParameter.
     */
    private Data data;

    private String datasetName;

    private String datasourceName;

    public VectorTileParamBuilder(Map map, String mapName) {
        this.map = map;

        this.mapName = mapName;
    }

    public VectorTileParamBuilder(Data data, String datasetName, String datasourceName){
        this.data = data;
        this.datasetName = datasetName;
        this.datasourceName = datasourceName;
    }

    /**
     * Tile indices x and y default to 0 when blank; a non-numeric value makes Long.valueOf throw
     * NumberFormatException.
     */
    public VectorTileParameter buildDatasetVectorTileParameter(java.util.Map map) throws DataException {
        DatasetInfo datasetInfo = data.getDatasetInfo(datasourceName, datasetName);
        VectorTileParameter vectorTileParameter = parseParameter(map);
        long x = StringUtils.isBlank(vectorTileParameter.x) ?  0 : Long.valueOf(vectorTileParameter.x);
        long y = StringUtils.isBlank(vectorTileParameter.y) ?  0 : Long.valueOf(vectorTileParameter.y);

        int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;

        if (map.get(SCALE_STR) != null) {
            vectorTileParameter.scale = (Double) map.get(SCALE_STR);
        }
        if (map.get(WIDTH_STR) != null) {
            width = (Integer) map.get(WIDTH_STR);
        }
        if (map.get(HEIGHT_STR) != null) {
            height = (Integer) map.get(HEIGHT_STR);
        }

        // A non-blank z means the request addresses the tile in z/x/y form, so a scale can be
        // derived from the zoom level.
        boolean isZXY = StringUtils.isBlank(vectorTileParameter.z) ? false : true;
        Point2D originPoint = (Point2D) map.get(ORIGIN_STR);

        Rectangle2D bounds = null;
        // Bounds are needed only to supply a default origin or to derive a scale from z; when
        // neither is needed bounds stays null, which is fine because computeScale is reached only
        // when isZXY holds and no scale was given, and that case always enters this block.
        if (originPoint == null || (isZXY && map.get(SCALE_STR) == null)) {
            if (isZXY == false) {
                bounds = datasetInfo.bounds;
            } else {
                // For z/x/y tiles the full envelope of the dataset's EPSG code is preferred over
                // the dataset's own extent, falling back to the extent when no envelope is found.
                Rectangle2D rectangle2DTmp = CoordinateConversionTool.getEnvelope(datasetInfo.prjCoordSys.epsgCode);
                bounds = rectangle2DTmp == null ? datasetInfo.bounds : rectangle2DTmp;
            }

            if (originPoint == null) {
                // The default origin is the top-left corner of the chosen bounds, so tile (0,0)
                // starts there.
                originPoint = new Point2D(bounds.getLeft(), bounds.getTop());
            }
        }

        boolean gotScale = map.get(SCALE_STR) != null;
        if (gotScale) {
            vectorTileParameter.scale = (Double) map.get(SCALE_STR);
        } else if (isZXY) {
            // A width of 0 is replaced by DEFAULT_WIDTH here because computeScale rejects 0.
            vectorTileParameter.scale = computeScale(bounds, Integer.parseInt(vectorTileParameter.z), width == 0 ? DEFAULT_WIDTH : width, datasetInfo.prjCoordSys.coordUnit);
        }

        // 设置viewer
        vectorTileParameter.viewer = new Rectangle(0, 0, width, height);

        boolean hasViewBounds = map.get(VIEWBOUNDS) != null;
        if (hasViewBounds) {
            Rectangle2D viewBounds = parseViewBounds((String) map.get(VIEWBOUNDS));
            hasViewBounds = viewBounds != null;
            if (hasViewBounds) {
                vectorTileParameter.viewBounds = viewBounds;
                if (!gotScale) {
                    // Resolution is view width in map units per pixel, converted to a scale at 96
                    // DPI; e.g. a viewBounds 1024 units wide on a 256 pixel viewer gives 4 units
                    // per pixel. An explicit scale still wins over this.
                    vectorTileParameter.scale = TileTool.resolutionToScale(viewBounds.width() / vectorTileParameter.viewer.getWidth(), 96.0, datasetInfo.prjCoordSys.coordUnit);
                }
            }
        }
        // The tile's extent is found from its indices, the resolution matching the final scale,
        // the pixel size and the origin.
        vectorTileParameter.bounds = TileTool.getBounds(x, y, TileTool.scaleToResolution(vectorTileParameter.scale, 96.0, datasetInfo.prjCoordSys.coordUnit), width, height, originPoint);
        return vectorTileParameter;
    }

    /**
     * Copies the flags shared by both build paths; the casts throw ClassCastException if a value
     * has the wrong type.
     */
    private VectorTileParameter parseParameter(java.util.Map map) {
        VectorTileParameter vectorTileParameter = new VectorTileParameter();
        if (map.containsKey(X_STR) && map.get(X_STR) != null) {
            vectorTileParameter.x = String.valueOf(map.get(X_STR));
        }
        if (map.containsKey(Y_STR) && map.get(Y_STR) != null) {
            vectorTileParameter.y = String.valueOf(map.get(Y_STR));
        }
        if (map.containsKey(Z_STR) && map.get(Z_STR) != null) {
            vectorTileParameter.z = String.valueOf(map.get(Z_STR));
        }
        // Caching is on unless the request turns it off; "_cache" is read after "cacheEnabled", so
        // when both are present "_cache" decides.
        boolean cacheEnabled = true;

        if (map.get(CACHEENABLED_STR) != null) {
            cacheEnabled = (Boolean) map.get(CACHEENABLED_STR);
        }

        if (map.get(CACHE_STR) != null) {
            cacheEnabled = (Boolean) map.get(CACHE_STR);
        }
        vectorTileParameter.cacheEnabled = cacheEnabled;

        if (map.get(COORDINATE_TYPE) != null) {
            vectorTileParameter.coordinateType = (CoordinateType) map.get(COORDINATE_TYPE);
        }

        if (map.get(RETURN_CUTEDGES) != null) {
            vectorTileParameter.returnCutEdges = (Boolean) map.get(RETURN_CUTEDGES);
        }
        if (map.get(RETURN_ATT_STR) != null) {
            vectorTileParameter.returnAttributes = (Boolean) map.get(RETURN_ATT_STR);
        }
        if (map.get(COMPRESS_TOLERANCE) != null) {
            vectorTileParameter.compressTolerance = (Integer) map.get(COMPRESS_TOLERANCE);
        }
        return vectorTileParameter;
    }

    /**
     * 获取于即时切片相关信息
     *
     * @param map 请求参数集合
     * @return 包含该请求切片所需的信息
     * @throws MapException 矢量切片异常
     */
    public VectorTileParameter builderVectorTileParameter(java.util.Map map) throws MapException {
        // Defaults come from the map's default parameter; the request values below override them.
        MapParameter mapParameter = this.map.getDefaultMapParameter(mapName);
        VectorTileParameter tileParameter = parseParameter(map);
        long x = StringUtils.isBlank(tileParameter.x) ?  0 : Long.valueOf(tileParameter.x);
        long y = StringUtils.isBlank(tileParameter.y) ?  0 : Long.valueOf(tileParameter.y);
        // Starts from the map's default scale, which is kept unless the request gives a scale or
        // the z-based rule below applies.
        double scale = mapParameter.scale;
        int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
        boolean isZXY = StringUtils.isBlank(tileParameter.z) ? false : true;
        Point2D originPoint = (Point2D) map.get(ORIGIN_STR);
        Rectangle2D tmpBounds = null;
        if (originPoint == null || (isZXY && map.get(SCALE_STR) == null)) {
            if (isZXY == false) {
                tmpBounds = mapParameter.bounds;
            } else {
                // Bounds for z/x/y tiles come from the MapBox style metadata; a null result
                // (lookup failure) falls back to the map's own bounds.
                Rectangle2D rectangle2DTmp = getMapBounds(mapParameter);
                tmpBounds = rectangle2DTmp == null ? mapParameter.bounds : rectangle2DTmp;
            }
            if (originPoint == null) {
                originPoint = new Point2D(tmpBounds.getLeft(), tmpBounds.getTop());
            }
        }
        if (map.get(WIDTH_STR) != null) {
            width = (Integer) map.get(WIDTH_STR);
        }
        if (map.get(HEIGHT_STR) != null) {
            height = (Integer) map.get(HEIGHT_STR);
        }

        boolean gotScale = map.get(SCALE_STR) != null;
        if (gotScale) {
            scale = (Double) map.get(SCALE_STR);
        } else {
            // The scale is derived from z only for maps that offer an MBStyle but not MVT
            // capabilities; other maps keep the default scale even for z/x/y requests.
            boolean isMVT = this.map.support(this.mapName, MapCapability.MVTCapabilities);
            boolean isMBStyle = this.map.support(this.mapName, MapCapability.MBStyle);
            if (!isMVT && isMBStyle && isZXY) {
                scale = computeScale(tmpBounds, Integer.parseInt(tileParameter.z), width == 0 ? DEFAULT_WIDTH : width, mapParameter.prjCoordSys.coordUnit);
            }
        }
        String layerNames = (String) map.get(LAYERNAMES_STR);

        // 设置原点
        tileParameter.originPoint = originPoint;
        // 设置投影坐标系
        if (map.get(PRJCOORDSYS) != null) {
            // The request's coordinate system is rebuilt from its JSON form through MappingUtil
            // rather than stored as the object received.
            tileParameter.prjCoordSys = MappingUtil.getPrjcoordSysFromJson(JSONObject.toJSONString((PrjCoordSys) map.get(PRJCOORDSYS)));
        } else {
            tileParameter.prjCoordSys = mapParameter.prjCoordSys;
        }
        // 设置scale
        tileParameter.scale = scale;
        // 设置viewer
        tileParameter.viewer = new Rectangle(0, 0, width, height);

        // 设置bounds
        tileParameter.bounds = mapParameter.bounds;

        boolean hasViewBounds = map.get(VIEWBOUNDS) != null;
        // 是否自定义 viewbounds
        if (hasViewBounds) {
            Rectangle2D viewBounds = parseViewBounds((String) map.get(VIEWBOUNDS));
            hasViewBounds = viewBounds != null;
            if (hasViewBounds) {
                tileParameter.viewBounds = viewBounds;
                if (!gotScale) {
                    // A custom viewBounds without an explicit scale gets the scale whose
                    // resolution matches that view, scaled from the map default.
                    tileParameter.scale = computeViewScale(mapParameter, viewBounds, tileParameter.viewer);
                }
            }
        }
        // 没有自定义 viewbounds
        if (!hasViewBounds) {
            // With no usable custom viewBounds, the tile extent is derived from x, y and the
            // resolution that matches tileParameter.scale.
            tileParameter.viewBounds = TileTool.getBounds(x,
                    y,
                    computeScaleByRatio(mapParameter, tileParameter.scale),
                    tileParameter.viewer.getWidth(),
                    tileParameter.viewer.getHeight(),
                    originPoint);
        }
        String layersID = (String) map.get(LAYERSID_STR);

        // Layer filtering is applied to mp, built from the default parameter, rather than to
        // mapParameter itself; layersID takes precedence over layerNames.
        MapParameter mp = new MapParameter(mapParameter);
        if (StringUtils.isNotBlank(layersID)) {
            mp.layers = MappingUtil.getLayers(mapParameter.layers, layersID);
        } else if (StringUtils.isNotBlank(layerNames)) {
            filterLayers(mp, layerNames);
        }
        String expands = "";
        if (map.get(EXPANDS_STR) != null) {
            expands = (String) map.get(EXPANDS_STR);
        } else {
            // Without explicit expands, a default is computed from the filtered layers and the
            // larger tile side.
            expands = VectorTileUtil.getDefaultExpands(mp, Math.max(width, height));
        }
        tileParameter.expands = expands;
        // The vector layers are taken from the filtered copy, so excluded layers never reach the
        // tile.
        tileParameter.layers = VectorTileUtil.getVectorLayers(mp, expands, Math.max(width, height));

        tileParameter.name = mapName;

        return tileParameter;
    }

    /**
     * 获取地图的界限
     * <p>
     * 调用服务 {@link Map#getVectorStyle(com.torrerio.services.components.commontypes.VectorStyleParameter)} 方法，从样式的 metadata 中获取界限。
     *
     * @param mapParameter 地图参数
     * @return 地图的界限
     */
    private Rectangle2D getMapBounds(MapParameter mapParameter) {
        // Asks for the map's MapBox GL style in z/x/y output to read bounds from its metadata.
        VectorStyleParameter styleParam = new VectorStyleParameter(mapName, null, VectorStyleType.MapBox_GL, TileOutputType.ZXY);
        VectorStyle mBStyle = null;
        try {
            mBStyle = map.getVectorStyle(styleParam);
        } catch (MapException e) {
            // A style lookup failure is logged and yields null, which the caller treats as "use
            // the map's own bounds".
            logger.warn(e.getMessage());
            return null;
        }
        JSONObject metadata = (JSONObject) mBStyle.toJsonObject().get("metadata");
        if (metadata == null || metadata.isEmpty()) {
            // With no metadata at all, index bounds are taken from the map's coordinate system.
            return CoordinateConversionTool.getIndexBounds(mapParameter.prjCoordSys);
        }
        JSONArray indexbounds = (JSONArray) metadata.get("indexbounds");
        if (indexbounds == null || indexbounds.isEmpty()) {
            // 无 indexbounds 时按地图坐标系的范围计算
            return CoordinateConversionTool.getEnvelope(mapParameter.prjCoordSys.epsgCode);
        } else {
            // The four indexbounds values are passed to Rectangle2D in array order.
            return new Rectangle2D(indexbounds.getDoubleValue(0), indexbounds.getDoubleValue(1), indexbounds.getDoubleValue(2),
                    indexbounds.getDoubleValue(3));
        }
    }

    /**
     * Resolution halves with each zoom level: bounds 512 units wide, width 256 and z=1 give
     * 512/256/2 = 1 unit per pixel, then converted to a scale at 96 DPI.
     */
    private double computeScale(Rectangle2D bounds, int z, int width, Unit coordinateUnit) {
        if (bounds == null) {
            throw new IllegalArgumentException("bounds should not be null");
        }
        if (width == 0) {
            throw new IllegalArgumentException("width should not be 0");
        }
        double resolution = bounds.width() / width / Math.pow(2, z);
        return TileTool.resolutionToScale(resolution, 96.0, coordinateUnit);
    }

    /**
     * Accepts either four comma-separated numbers, e.g. "0,0,100,50" giving
     * Rectangle2D(0,0,100,50), or a JSON rectangle; returns null when neither parses, and callers
     * then ignore the viewBounds.
     */
    private Rectangle2D parseViewBounds(String viewBoundsStr) {
        // StringUtils.split treats adjacent commas as one separator and drops empty tokens, so
        // "1,,2,3,4" still yields four values.
        String[] string = StringUtils.split(viewBoundsStr, ",");
        if (string.length == 4) {
            boolean parsable = true;
            double[] doubles = new double[4];
            for (int i = 0; i < 4; i++) {
                String value = StringUtils.trimToEmpty(string[i]);
                if (NumberUtils.isCreatable(value)) {
                    doubles[i] = NumberUtils.toDouble(value);
                } else {
                    parsable = false;
                    // A single non-numeric part abandons the comma form and falls through to JSON
                    // parsing of the whole string.
                    break;
                }
            }
            if (parsable) {
                return new Rectangle2D(doubles[0], doubles[1], doubles[2], doubles[3]);
            }
        }
        // 缺省
        try {
            return JsonConverter.parseJson(viewBoundsStr, Rectangle2D.class);
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Despite the parameter name, ratio is the target scale and the result is a resolution:
     * resolution is inversely proportional to scale, so map scale 1/1000 at 10 units per pixel and
     * target 1/2000 give 10*(1/1000)/(1/2000) = 20 units per pixel.
     */
    private double computeScaleByRatio(MapParameter mapParameter, double ratio) {
        double resolution = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
        return mapParameter.scale * resolution / ratio;
    }

    /**
     * 根据自定义 viewBounds 计算比例尺
     */
    private double computeViewScale(MapParameter mapParameter, Rectangle2D preViewBounds, Rectangle viewer) {
        // Scale shrinks as the custom view gets coarser: default 1/1000 at 10 units per pixel with
        // a custom view at 20 units per pixel gives 1/1000*10/20 = 1/2000.
        double preResolution = preViewBounds.width() / viewer.getWidth();
        double curResolution = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
        return mapParameter.scale * curResolution / preResolution;
    }


    /**
     * 根据请求参数中的 LAYERNAMES_STR 控制参与渲染的图层
     *
     * @param mapParameter 要过滤图层的地图参数
     * @param layerNames 子图层名称的 JSON 数组，或 "_all"
     */
    private static void filterLayers(MapParameter mapParameter, String layerNames) {
        // "_all" leaves every layer in place.
        if (layerNames.equals("_all")) {
            return;
        }
        List<String> layerNameOfWantedList = null;
        try {
            layerNameOfWantedList = JsonConverter.parseJsonToList(layerNames, String.class);
        } catch (JSONException e) {
            // Malformed layer name JSON is reported to the caller as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        List<Layer> layers = new ArrayList<>();
        // Only the first level of sub-layers is matched by name; a top-level layer with no
        // sub-layers is dropped entirely.
        for (Layer currentLayer : mapParameter.layers) {
            if (currentLayer.subLayers == null) {
                continue;
            }
            // Each kept top-level layer is a copy holding only the matching sub-layers, e.g.
            // ["roads"] turns a layer with roads and rivers into one with roads only.
            Layer layerFilter = currentLayer.copy();
            layerFilter.subLayers = new LayerCollection();
            for (int i = 0; i < currentLayer.subLayers.size(); i++) {
                Layer subLayer = currentLayer.subLayers.get(i);
                if (layerNameOfWantedList.contains(subLayer.name)) {
                    layerFilter.subLayers.add(subLayer.copy());
                }
            }
            // Top-level layers left with no matching sub-layers are dropped.
            if (layerFilter.subLayers.size() > 0) {
                layers.add(layerFilter);
            }
        }
        // The filtered list replaces the layers of the parameter passed in, which in
        // builderVectorTileParameter is mp.
        mapParameter.layers = layers;
    }
}
