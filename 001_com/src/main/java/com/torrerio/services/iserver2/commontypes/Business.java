/*
 * Converts values between the components-layer common types and this package's own local types,
 * and turns them into JSON strings or reads them back from JSON. Outbound methods map a components
 * object to the matching local type with ConvertV6 and pass the result to Encoder. Inbound methods
 * ask Decoder for a local type named by its class name, adding the array suffix when a whole array
 * is wanted, and map the decoded value with ConvertV2. Its only state is one constant string, and
 * every method is static. The network-analysis getters each decode the same parameter string again
 * on each call, so pulling several values out of one request means decoding it several times.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.rest.commontypes.DatasetOverlayPostParameter;

import java.util.ArrayList;
import java.util.List;

/** 
 * 业务转换类。
 * 
 * <p/>
 * 类型转换：v6.x和v2.0的类型转换。
 * 
 * 
 */
public final class Business {
    /**
     * Added to a local class name, or to "int", to ask Decoder for an array of that type instead
     * of one object; the callers cast the result to the array type, e.g. Point2D's class name plus
     * this suffix is cast to Point2D[].
     */
    private final static String arraySuffix = "-array";
    /**
     * Private because the class has only static members and is never meant to be created.
     */
    private Business() {
    }

    /**
     * 将对象转换为 Json 。
     * @param object 待转换的对象。
     * @return 转换成功返回对应的 Json 字符串，否则返回 null 。
     */
    public static String encode(Object object) {
        // No ConvertV6 mapping is applied here, unlike the other methods that produce JSON, so the
        // object reaches Encoder exactly as given.
        return Encoder.encode(object);
    }

    /**
     * 将对象转换为 Json 。
     * @param editResult 要编辑的结果。
     * @return 转换之后的要编辑的结果信息。
     */
    public static String getEditResultJson(com.torrerio.services.components.commontypes.EditResult editResult) {
        // The components result is first mapped to this package's EditResult, then encoded; the
        // other methods that produce JSON follow the same two steps.
        EditResult edit = ConvertV6.convertEditResult(editResult);
        return Encoder.encode(edit);
    }

    /**
     * 将 Json 字符串转换成对象。
     * @param layersJson 待转换的 json 字符串。
     * @param layer 转换后的 layer 。
     * @return 转换之后的 id 。
     */
    public static int setLayers(String layersJson, com.torrerio.services.components.commontypes.Layer layer) {
        // Stays 0 and is returned as is when layersJson is null; in that case the layer argument
        // is not touched either.
        int id = 0;
        if (layersJson != null) {
            // Decodes the string as an array of local Layer objects; a null result counts as bad
            // input and is rejected with an IllegalArgumentException that quotes the JSON.
            Layer[] layers = (Layer[]) Decoder.decode(layersJson, Layer.class.getName() + arraySuffix);
            if (layers == null) {
                throw new IllegalArgumentException("Argument layers('" + layersJson + "') is illegal in setlayers.");
            }
            // The decoded layers go into a new LayerCollection only to compute the returned id,
            // its hashCode; the collection is not stored anywhere.
            LayerCollection layerCollection = new LayerCollection();
            for (int j = 0; j < layers.length; j++) {
                layerCollection.addLayer(layers[j]);
            }
            id = layerCollection.hashCode();

            // Only the first decoded layer is used to build the sub-layers, and it must be a
            // LayerCollection at runtime for this cast to succeed; its children become the
            // sub-layers.
            LayerCollection collection = (LayerCollection) layers[0];
            // subLayers is replaced with a new empty collection, so any sub-layers the caller had
            // already put on layer are dropped instead of merged.
            layer.subLayers = new com.torrerio.services.components.commontypes.LayerCollection();
            for (int i = 0; i < collection.getCount(); i++) {
                // Each child is mapped by ConvertV2 to a components UGCLayer and added in the same
                // order as in the decoded collection.
                UGCLayer subLayer = ConvertV2.convertLayer(collection.get(i));
                layer.subLayers.add(subLayer);
            }
        }
        return id;
    }

    /**
     * 将对象转换为 JSON。
     * @param objectSrc 待转换的对象。
     * @return 转换之后的 JSON 字符串。
     */
    public static String getOverviewJson(com.torrerio.services.components.commontypes.Overview objectSrc) {
        Overview overview = ConvertV6.convertOverview(objectSrc);
        return Encoder.encode(overview);
    }

    /**
     * 将对象转换为 JSON。
     * @param objectSrc 数据集信息。
     * @return 转换之后的 JSON 字符串。
     */
    public static String getDatasetInfoJson(com.torrerio.services.components.commontypes.DatasetInfo objectSrc) {
        DatasetInfo datasetInfo = ConvertV6.convertDatasetInfo(objectSrc);
        return Encoder.encode(datasetInfo);
    }

    /**
     * 将对象转换为 Json 。
     * @param objectSrcs 数据集信息
     * @return 转换之后的 json 字符串。
     */
    public static String getDatasetsJson(List<com.torrerio.services.components.commontypes.DatasetInfo> objectSrcs) {
        // The array is sized from the list and filled by index, so the encoded JSON keeps the list
        // order; an empty list gives an empty array to encode.
        DatasetInfo[] datasetInfos = new DatasetInfo[objectSrcs.size()];
        for (int i = 0; i < objectSrcs.size(); i++) {
            datasetInfos[i] = ConvertV6.convertDatasetInfo(objectSrcs.get(i));
        }
        return Encoder.encode(datasetInfos);
    }

    /**
     * 将对象转换为 Json 。
     * @param objectSrc 待转换的对象。
     * @return 转换之后的 json 字符串。
     */
    public static String getStyleJson(com.torrerio.services.components.commontypes.Style objectSrc) {
        Style style = ConvertV6.convertStyle(objectSrc);
        return Encoder.encode(style);
    }

    /**
     * 将对象转换为 Json 。
     * @param objectSrc 待转换的对象。
     * @return 转换之后的 json 字符串。
     */
    public static String getThemeJson(com.torrerio.services.components.commontypes.Theme objectSrc) {
        Theme theme = ConvertV6.convertTheme(objectSrc);
        return Encoder.encode(theme);
    }

    /**
     * 将对象转换为 Json 。
     * @param objectSrc 待转换的对象。
     * @return 转换之后的 json 字符串。
     */
    public static String getColorJson(com.torrerio.services.components.commontypes.Color objectSrc) {
        Color color = ConvertV6.convertColor(objectSrc);
        return Encoder.encode(color);
    }

    /**
     * 将对象转换为 Json 。
     * @param objectSrc 待转换的对象。
     * @return 转换之后的 json 字符串。
     */
    public static String getJoinItems(com.torrerio.services.components.commontypes.JoinItem[] objectSrc) {
        // Goes from a components array to JSON through ConvertV6; the overload below does the
        // reverse.
        JoinItem[] joinItems = ConvertV6.convertJoinItems(objectSrc);
        return Encoder.encode(joinItems);
    }

    /**
     * 将 json 转换为对象。
     * @param json 待转换的 json 字符串。
     * @return 转换之后的对象。
     */
    public static com.torrerio.services.components.commontypes.JoinItem[] getJoinItems(String json) {
        // Reverse of the overload above: Decoder's own join-item routine parses the string, and
        // ConvertV2 maps the local items back to components JoinItem objects.
        return ConvertV2.convertJoinItems(Decoder.decodeJoinItems(json));
    }

    /**
     * 根据编码规则将量算结果转换为客户端需要的量算结果。
     * @param objectSrc 待转换的量算结果对象。
     * @return 转换之后的量算结果字符串。
     */
    public static String getMeasureResult(com.torrerio.services.components.commontypes.MeasureResult objectSrc) {
        // Same map-then-encode path as the other outbound methods, applied to a measure result.
        MeasureResult measureResult = ConvertV6.convertMeasureResult(objectSrc);
        return Encoder.encode(measureResult);
    }

    /**
     * 将对象转换为 Json 。
     * @param queryResult 查询结果对象。
     * @return 转换之后的 json 字符串。
     */
    public static String getQueryResultJson(QueryResult queryResult) {
        // The query result is converted and encoded in one expression, with no null check of its
        // own.
        return Encoder.encode(ConvertV6.convertQueryResult(queryResult));
    }

    /**
     * 将 json 字符串转换为 Rectangle2D 。
     * @param json 待转换的 json 字符串。
     * @return 转换之后的 Rectangle2D 。
     */
    public static Rectangle2D getRectangle2D(String json) {
        // Decoded as one local Rect2D and then mapped by ConvertV2 to the components Rectangle2D.
        return ConvertV2.convertRect2D((Rect2D) Decoder.decode(json, Rect2D.class.getName()));
    }

    /**
     * 将 json 字符串转换为 QueryParameterSet 。
     * @param json 待转换的 json 字符串。
     * @return 转换之后的 QueryParameterSet 。
     */
    public static QueryParameterSet getQueryParameterSet(String json) {
        // The JSON is read as a local QueryParam and mapped by ConvertV2 into a components
        // QueryParameterSet.
        return ConvertV2.convertQueryParameterSet((QueryParam) Decoder.decode(json, QueryParam.class.getName()));
    }

    /**
     * 根据传入的 json 字符串解码得到 BufferAnalystParameter。
     * @param strBufferParam BufferAnalystParameter 的 json 字符串。
     * @return 转换后的 BufferAnalystParameter 。
     */
    public static BufferAnalystParameter getBufferAnalystParameter(String strBufferParam) {

        // The JSON is read as a local BufferAnalystParam and mapped by ConvertV2 into the
        // components BufferAnalystParameter.
        return ConvertV2.convertBufferAnalystParameter((BufferAnalystParam) Decoder.decode(strBufferParam, BufferAnalystParam.class.getName()));
    }

    /**
     * 将 json 字符串转换为 Point2D 。
     * @param strPoint2D 待转换的 json 字符串。
     * @return 转换之后的 Point2D 。
     */
    public static com.torrerio.services.components.commontypes.Point2D getPoint2D(String strPoint2D) {
        // Reads one local Point2D and maps it by ConvertV2 to the components Point2D of the same
        // name.
        return ConvertV2.convertPoint2D((Point2D) Decoder.decode(strPoint2D, Point2D.class.getName()));
    }

    /**
     * 将 json 字符串转换为 Point2D 数组。
     * @param strPoint2Ds 待转换的 json 字符串。
     * @return 转换之后的 Point2D 数组。
     */
    public static com.torrerio.services.components.commontypes.Point2D[] getPoint2Ds(String strPoint2Ds) {
        // Stays null when decoding gives null, so the caller gets null rather than an empty array;
        // otherwise it holds one converted point for each decoded point, in the same order.
        com.torrerio.services.components.commontypes.Point2D[] commPoint2Ds = null;
        Point2D[] point2Ds = (Point2D[]) Decoder.decode(strPoint2Ds, Point2D.class.getName() + arraySuffix);
        if (point2Ds != null) {
            int length = point2Ds.length;
            commPoint2Ds = new com.torrerio.services.components.commontypes.Point2D[length];
            for (int i = 0; i < length; i++) {
                commPoint2Ds[i] = ConvertV2.convertPoint2D(point2Ds[i]);
            }
        }

        return commPoint2Ds;
    }

    /**
     * 空间查询模式值转换为 SpatialQueryMode。
     * @param mode 空间查询模式的值。
     * @return 转换后的 SpatialQueryMode 。
     */
    public static com.torrerio.services.components.commontypes.SpatialQueryMode getSpatialQueryMode(int mode) {
        // The integer is first parsed into the local SpatialQueryMode through the shared parse
        // helper, and that local value is then mapped by ConvertV2.
        return ConvertV2.convertSpatialQueryMode(SpatialQueryMode.parse(SpatialQueryMode.class, mode));
    }

    /**
     * 将 json 字符串转换为 int 数组。
     * @param strint 待转换的 json 字符串。
     * @return 转换之后的 int 数组。
     */
    public static int[] getIntArray(String strint) {
        // "int" plus the suffix asks for a primitive int array; nothing is converted, since ints
        // need no type mapping.
        return (int[]) Decoder.decode(strint, "int" + arraySuffix);
    }

    /**
     * 获取Feature集合。
     * @param strEntities 待转换的 json 字符串。
     * @return 转换之后的 Feature 集合。
     */
    public static List<Feature> getFeatures(String strEntities) {
        // Null comes back for null or empty input and for a failed decode; the list is created
        // only after a successful decode, with one Feature for each decoded Entity, in order.
        List<Feature> features = null;
        if (strEntities != null && strEntities.length() > 0) {
            Entity[] entities = (Entity[]) Decoder.decode(strEntities, Entity.class.getName() + arraySuffix);
            if (entities != null) {
                features = new ArrayList<Feature>();
                for (int i = 0; i < entities.length; i++) {
                    features.add(ConvertV2.convertEntity(entities[i]));
                }
            }
        }
        return features;
    }

    /**
     * 将 Feature 转换为 Entity 的 json 字符串。
     * @param feature 待转换的 Feature。
     * @return 转换后的字符串。
     */
    public static String getEntityJson(Feature feature) {
    	// Null comes back when feature is null or when ConvertV6 gives no entity; Encoder runs
    	// only on a non-null entity.
    	String str = null;
        Entity entity = null;
        if (feature != null) {
            entity = ConvertV6.convertFeatureToEntity(feature);
            if (entity != null) {
                str = Encoder.encode(entity);
            }
        }
        return str;
    }

    /**
     * 获取专题图类名。
     * @param themeTypeValue 专题图的值类型
     * @return 专题图的类名
     */
    public static String getThemeClassName(int themeTypeValue) {
        // Maps a ThemeType value to the fully qualified name of the local theme subclass, which
        // getTheme can then hand to Decoder. The checks run in order and the first match returns,
        // e.g. ThemeType.RANGE.value() gives ThemeRange's class name.
        if (themeTypeValue == ThemeType.DOTDENSITY.value()) {
            return ThemeDotDensity.class.getName();
        }

        if (themeTypeValue == ThemeType.GRADUATEDSYMBOL.value()) {
            return ThemeGraduatedSymbol.class.getName();
        }

        if (themeTypeValue == ThemeType.GRAPH.value()) {
            return ThemeGraph.class.getName();
        }

        if (themeTypeValue == ThemeType.LABEL.value()) {
            return ThemeLabel.class.getName();
        }

        if (themeTypeValue == ThemeType.RANGE.value()) {
            return ThemeRange.class.getName();
        }

        if (themeTypeValue == ThemeType.UNIQUE.value()) {
            return ThemeUnique.class.getName();
        }
        
        if (themeTypeValue == ThemeType.GRIDRANGE.value()) {
            return ThemeGridRange.class.getName();
        }

        // Any value that matches none of the seven types checked above gives null.
        return null;
    }

    /**
     * 动态加载专题图的类。
     * @param json 专题图的 json 字符串。
     * @param className 专题图的类名。
     * @return 相应类名的专题图。
     */
    public static com.torrerio.services.components.commontypes.Theme getTheme(String json, String className) {
        // className picks the concrete Theme subclass to decode into, such as a name returned by
        // getThemeClassName. The decoded object is cast to the base Theme before ConvertV2 maps
        // it.
        return ConvertV2.convertTheme((Theme) Decoder.decode(json, className));
    }

    /**
     * 根据 DatasetSpatialAnalystResult 获得对应的空间分析结果的 json 字符串。
     * @param result 空间分析结果。
     * @return 空间分析结果的 json 字符串。
     */
    public static String getDatasetSpatialAnalystResultJson(DatasetSpatialAnalystResult result) {
        // The spatial-analysis result goes through ConvertV6's overlay conversion and is then
        // encoded.
        return Encoder.encode(ConvertV6.convertOverlayResult(result));
    }

    /**
     * Reads a local Geometry and maps it by ConvertV2 to the components Geometry; this is the
     * reverse of getGeometryJson.
     */
    public static com.torrerio.services.components.commontypes.Geometry getGeometry(String strGeometry) {
        return ConvertV2.convertGeometry((Geometry) Decoder.decode(strGeometry, Geometry.class.getName()));
    }

    /**
     * Reverse of getGeometry: ConvertV6 maps the components geometry to the local type before
     * encoding.
     */
    public static String getGeometryJson(com.torrerio.services.components.commontypes.Geometry objSrcGeometry) {
        return Encoder.encode(ConvertV6.convertGeometry(objSrcGeometry));
    }

    /**
     * Reads a local OverlayParam and maps it by ConvertV2 into the REST-layer
     * DatasetOverlayPostParameter.
     */
    public static DatasetOverlayPostParameter getDatasetOverlayPostParameter(String strOverlayParam) {
        return ConvertV2.convertDatasetOverlayPostParameter((OverlayParam) Decoder.decode(strOverlayParam, OverlayParam.class.getName()));
    }

    /**
     * enumValue must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException otherwise. The number picks a SpatialOperationType, and that type's
     * name is returned in lower case, e.g. a name "ABC" would give "abc".
     */
    public static String getOverlayTypeByEnumValue(String enumValue) {
        int value = Integer.parseInt(enumValue);
        SpatialOperationType spatialOperationType = SpatialOperationType.parse(SpatialOperationType.class, value);
        return spatialOperationType.getName().toLowerCase();
    }

    /**
     * 获取叠加分析源数据集的名称，格式为 数据集名@数据源名 。
     * 数据源名中 '#' 之后的部分会被去掉。
     */
    public static String getOverlaySourceDatasetName(String strOverlayParam) {
        // Gives "dataset@datasource". For example, sourceDataSourceName "World#1" with
        // sourceDatasetName "Countries" gives "Countries@World". Null comes back when decoding
        // fails or the dataset name is null or empty.
        String result = null;
        OverlayParam overlayParam = (OverlayParam) Decoder.decode(strOverlayParam, OverlayParam.class.getName());
        if (overlayParam != null) {
            if (overlayParam.sourceDataSourceName != null && overlayParam.sourceDataSourceName.length() > 0) {
                // Only the text before the first '#' is kept; a name with no '#' is left as it is.
                // The trimmed name is written back onto the local decoded object, which no caller
                // sees.
                int separatorIndex = overlayParam.sourceDataSourceName.indexOf('#');
                if (separatorIndex != -1) {
                    overlayParam.sourceDataSourceName = overlayParam.sourceDataSourceName.substring(0, separatorIndex);
                }
            }

            if (overlayParam.sourceDatasetName != null && overlayParam.sourceDatasetName.length() > 0) {
                result = overlayParam.sourceDatasetName + '@' + overlayParam.sourceDataSourceName;
            }
        }

        return result;
    }

    /**
     * Reads a JSON string array directly into String[]; nothing is converted.
     */
    public static String[] getLayerNames(String layerNames) {
        return (String[]) Decoder.decode(layerNames, String.class.getName() + arraySuffix);
    }

    /**
     * Joins the network dataset name and data source name as "dataset@datasource". Null comes back
     * for null or empty input, or when decoding gives null.
     */
    public static String getNetworkDataName(String networkString) {
        String networkDather = null;
        if (networkString != null && networkString.length() > 0) {
            NetworkModelSetting networkModelSetting = (NetworkModelSetting) Decoder.decode(networkString, NetworkModelSetting.class.getName());
            if (networkModelSetting != null) {
                networkDather = networkModelSetting.networkDatasetName + '@' + networkModelSetting.networkDataSourceName;
            }
        }

        return networkDather;
    }

    /**
     * Both strings are needed. The network setting is decoded first, and ConvertV2 builds the
     * result only when both the setting and the path parameter decode to non-null objects;
     * otherwise null comes back.
     */
    public static TransportationAnalystParameter getPathParameter(String networkString, String stringtransportParameter) {
        TransportationAnalystParameter transportParam = null;
        NetworkModelSetting networkModelSetting = null;
        if (networkString != null && networkString.length() > 0) {
            networkModelSetting = (NetworkModelSetting) Decoder.decode(networkString, NetworkModelSetting.class.getName());
        }
        if (stringtransportParameter != null && stringtransportParameter.length() > 0) {
            PathParam pathParam = (PathParam) Decoder.decode(stringtransportParameter, PathParam.class.getName());
            if (pathParam != null && networkModelSetting != null) {
                transportParam = ConvertV2.convertPathParam(networkModelSetting, pathParam);
            }
        }
        return transportParam;
    }

    /**
     * Defaults to false when the string is null or empty, or decodes to null; otherwise it takes
     * the decoded hasLeastEdgeCount flag.
     */
    public static boolean getHasLeastEdgeCount(String stringtransportParameter) {
        boolean hasLeastEdgeCount = false;
        if (stringtransportParameter != null && stringtransportParameter.length() > 0) {
            PathParam pathParam = (PathParam) Decoder.decode(stringtransportParameter, PathParam.class.getName());
            if (pathParam != null) {
                hasLeastEdgeCount = pathParam.hasLeastEdgeCount;
            }
        }
        return hasLeastEdgeCount;
    }

    /**
     * Converts the path's points one by one, in order. Null comes back if the string is empty or
     * any step of pathParam, then networkAnalystParam, then point2Ds is null.
     */
    public static com.torrerio.services.components.commontypes.Point2D[] getFindPathPoints(String stringtransportParameter) {
        com.torrerio.services.components.commontypes.Point2D[] pointResults = null;
        if (stringtransportParameter != null && stringtransportParameter.length() > 0) {
            PathParam pathParam = (PathParam) Decoder.decode(stringtransportParameter, PathParam.class.getName());
            if (pathParam != null && pathParam.networkAnalystParam != null && pathParam.networkAnalystParam.point2Ds != null) {
                int length = pathParam.networkAnalystParam.point2Ds.length;
                pointResults = new com.torrerio.services.components.commontypes.Point2D[length];
                for (int i = 0; i < length; i++) {
                    pointResults[i] = ConvertV2.convertPoint2D(pathParam.networkAnalystParam.point2Ds[i]);
                }
            }
        }
        return pointResults;
    }

    /**
     * Gives back the same nodeIDs array reference that the decoded parameter holds, or null when
     * any step of the chain is missing.
     */
    public static int[] getFindPathNodeIDs(String stringtransportParameter) {
        int[] nodeIDs = null;
        if (stringtransportParameter != null && stringtransportParameter.length() > 0) {
            PathParam pathParam = (PathParam) Decoder.decode(stringtransportParameter, PathParam.class.getName());
            if (pathParam != null && pathParam.networkAnalystParam != null && pathParam.networkAnalystParam.nodeIDs != null) {
                nodeIDs = pathParam.networkAnalystParam.nodeIDs;
            }
        }
        return nodeIDs;
    }

    /**
     * Null for null paths or when ConvertV6 gives no result; only a non-null converted result is
     * encoded.
     */
    public static String getPathResultJson(Paths paths) {
        String result = null;
        if (paths != null) {
            NetworkAnalystResult path = ConvertV6.convertPaths(paths);
            if (path != null) {
                result = Encoder.encode(path);
            }
        }
        return result;
    }



    /**
     * TSP version of getPathParameter. It has the same rule that both strings must decode, but
     * maps with ConvertV2's TSP conversion.
     */
    public static TransportationAnalystParameter getTSPParameter(String networkString, String strTSPathParam) {
        TransportationAnalystParameter transportParam = null;
        NetworkModelSetting networkModelSetting = null;
        if (networkString != null && networkString.length() > 0) {
            networkModelSetting = (NetworkModelSetting) Decoder.decode(networkString, NetworkModelSetting.class.getName());
        }
        if (strTSPathParam != null && strTSPathParam.length() > 0) {
            TSPPathParam pathParam = (TSPPathParam) Decoder.decode(strTSPathParam, TSPPathParam.class.getName());
            if (pathParam != null && networkModelSetting != null) {
                transportParam = ConvertV2.convertTSPPathParam(networkModelSetting, pathParam);
            }
        }
        return transportParam;
    }

    /**
     * Defaults to false for missing or undecodable input; otherwise it takes the decoded
     * isEndNodeAssigned flag.
     */
    public static boolean getEndNodeAssigned(String strTspPathParam) {
        boolean endNodeAssigned = false;
        if (strTspPathParam != null && strTspPathParam.length() > 0) {
            TSPPathParam pathParam = (TSPPathParam) Decoder.decode(strTspPathParam, TSPPathParam.class.getName());
            if (pathParam != null) {
                endNodeAssigned = pathParam.isEndNodeAssigned;
            }
        }
        return endNodeAssigned;
    }

    /**
     * Same null-guarded point extraction as getFindPathPoints, but it reads a TSPPathParam.
     */
    public static com.torrerio.services.components.commontypes.Point2D[] getFindTSPPathPoints(String strTSPathParam) {
        com.torrerio.services.components.commontypes.Point2D[] pointResults = null;
        if (strTSPathParam != null && strTSPathParam.length() > 0) {
            TSPPathParam pathParam = (TSPPathParam) Decoder.decode(strTSPathParam, TSPPathParam.class.getName());
            if (pathParam != null && pathParam.networkAnalystParam != null && pathParam.networkAnalystParam.point2Ds != null) {
                int length = pathParam.networkAnalystParam.point2Ds.length;
                pointResults = new com.torrerio.services.components.commontypes.Point2D[length];
                for (int i = 0; i < length; i++) {
                    pointResults[i] = ConvertV2.convertPoint2D(pathParam.networkAnalystParam.point2Ds[i]);
                }
            }
        }
        return pointResults;
    }

    /**
     * Same null-guarded node-ID extraction as getFindPathNodeIDs, but it reads a TSPPathParam.
     */
    public static int[] getFindTSPPathNodeIDs(String strTSPathParam) {
        int[] nodeIDs = null;
        if (strTSPathParam != null && strTSPathParam.length() > 0) {
            TSPPathParam pathParam = (TSPPathParam) Decoder.decode(strTSPathParam, TSPPathParam.class.getName());
            if (pathParam != null && pathParam.networkAnalystParam != null && pathParam.networkAnalystParam.nodeIDs != null) {
                nodeIDs = pathParam.networkAnalystParam.nodeIDs;
            }
        }
        return nodeIDs;
    }

    /**
     * Null unless both paths and its ConvertV6 result are non-null; only then is the result
     * encoded.
     */
    public static String getTSPResultJson(TSPPaths paths) {
        String result = null;
        if (paths != null) {
            NetworkAnalystResult tspPath = ConvertV6.convertTSPPaths(paths);
            if (tspPath != null) {
                result = Encoder.encode(tspPath);
            }
        }
        return result;
    }

    /**
     * Same guarded map-then-encode steps as the path and TSP results, applied to closest-facility
     * paths.
     */
    public static String getClosestFacilityPathsJson(ClosestFacilityPaths closestFacilityPaths) {
        String result = null;
        if (closestFacilityPaths != null) {
            NetworkAnalystResult pathResult = ConvertV6.convertClosestFacilityPaths(closestFacilityPaths);
            if (pathResult != null) {
                result = Encoder.encode(pathResult);
            }
        }
        return result;
    }

    /**
     * Service-area version of getPathParameter: the result is built only when both the network
     * setting and ServiceAreaParam decode to non-null objects.
     */
    public static TransportationAnalystParameter getServiceAreaParameter(String networkString, String strServiceAreaParam) {
        TransportationAnalystParameter transportParam = null;
        NetworkModelSetting networkModelSetting = null;
        if (networkString != null && networkString.length() > 0) {
            networkModelSetting = (NetworkModelSetting) Decoder.decode(networkString, NetworkModelSetting.class.getName());
        }
        if (strServiceAreaParam != null && strServiceAreaParam.length() > 0) {
            ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(strServiceAreaParam, ServiceAreaParam.class.getName());
            if (serviceAreaParam != null && networkModelSetting != null) {
                transportParam = ConvertV2.convertServiceAreaParam(networkModelSetting, serviceAreaParam);
            }
        }
        return transportParam;
    }

    /**
     * Closest-facility version of getPathParameter: the result is built only when both the network
     * setting and ProximityParam decode to non-null objects.
     */
    public static TransportationAnalystParameter getClosestfacilityParameter(String networkString, String strProximityParam) {
        TransportationAnalystParameter transportParam = null;
        NetworkModelSetting networkModelSetting = null;
        if (networkString != null && networkString.length() > 0) {
            networkModelSetting = (NetworkModelSetting) Decoder.decode(networkString, NetworkModelSetting.class.getName());
        }
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam != null && networkModelSetting != null) {
                transportParam = ConvertV2.convertProximityParam(networkModelSetting, proximityParam);
            }
        }
        return transportParam;
    }

    /**
     * Null for empty input, a failed decode, or no point2Ds; the early return keeps pointResults
     * null in those cases. Otherwise each point is converted in order.
     */
    public static com.torrerio.services.components.commontypes.Point2D[] getFacilityPoints(String strProximityParam) {
        com.torrerio.services.components.commontypes.Point2D[] pointResults = null;
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam == null || proximityParam.networkAnalystParam.point2Ds == null) {
                return pointResults;
            }
            int length = proximityParam.networkAnalystParam.point2Ds.length;
            pointResults = new com.torrerio.services.components.commontypes.Point2D[length];
            for (int i = 0; i < length; i++) {
                pointResults[i] = ConvertV2.convertPoint2D(proximityParam.networkAnalystParam.point2Ds[i]);
            }
        }
        return pointResults;
    }

    /**
     * Returns the decoded nodeIDs array reference as is; the early return keeps null when decoding
     * fails or no IDs are present.
     */
    public static int[] getFacilityIDs(String strProximityParam) {
        int[] nodeIDs = null;
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam == null || proximityParam.networkAnalystParam.nodeIDs == null) {
                return nodeIDs;
            }
            nodeIDs = proximityParam.networkAnalystParam.nodeIDs;
        }
        return nodeIDs;
    }

    /**
     * Defaults to 1 when the string is null or empty, or decodes to null; otherwise it gives
     * whatever facilityCount was decoded, with no range check here.
     */
    public static int getexpectFacilityCount(String strProximityParam) {
        int facilityCount = 1;
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam != null) {
                facilityCount = proximityParam.facilityCount;
            }
        }
        return facilityCount;
    }

    /**
     * Defaults to false for missing or undecodable input; otherwise it takes the decoded
     * isFromEvent flag.
     */
    public static boolean getFromEvent(String strProximityParam) {
        boolean isFromEvent = false;
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam != null) {
                isFromEvent = proximityParam.isFromEvent;
            }
        }
        return isFromEvent;
    }

    /**
     * Defaults to 0 for missing or undecodable input; otherwise it gives the decoded maxImpedance
     * unchanged.
     */
    public static double getMaxWeight(String strProximityParam) {
        double maxImpedance = 0;
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam != null) {
                maxImpedance = proximityParam.maxImpedance;
            }
        }
        return maxImpedance;
    }

    /**
     * Starts as an empty array, so missing input gives length 0 instead of null. A decoded
     * parameter replaces it with its nodeIDs field, which is passed through even when that field
     * is null.
     */
    public static int[] getFacilityNodeIDs(String strProximityParam) {
        int[] nodeIDs = new int[0];
        if (strProximityParam != null && strProximityParam.length() > 0) {
            ProximityParam proximityParam = (ProximityParam) Decoder.decode(strProximityParam, ProximityParam.class.getName());
            if (proximityParam != null) {
                nodeIDs = proximityParam.networkAnalystParam.nodeIDs;
            }
        }
        return nodeIDs;
    }

    /**
     * Converts the service-area center points in order. Null comes back for empty input, a failed
     * decode, or no point2Ds.
     */
    public static com.torrerio.services.components.commontypes.Point2D[] getCenterPoints(String strServiceAreaParam) {
        com.torrerio.services.components.commontypes.Point2D[] pointResults = null;
        if (strServiceAreaParam != null && strServiceAreaParam.length() > 0) {
            ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(strServiceAreaParam, ServiceAreaParam.class.getName());
            if (serviceAreaParam != null && serviceAreaParam.networkAnalystParam.point2Ds != null) {
                int length = serviceAreaParam.networkAnalystParam.point2Ds.length;
                pointResults = new com.torrerio.services.components.commontypes.Point2D[length];
                for (int i = 0; i < length; i++) {
                    pointResults[i] = ConvertV2.convertPoint2D(serviceAreaParam.networkAnalystParam.point2Ds[i]);
                }
            }
        }
        return pointResults;
    }

    /**
     * Starts as an empty array for null or empty input; otherwise it takes the decoded weights
     * field as is.
     */
    public static double[] getServiceAreaWeights(String strServiceAreaParam) {
        double[] weights = new double[0];
        if (strServiceAreaParam != null && strServiceAreaParam.length() > 0) {
            ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(strServiceAreaParam, ServiceAreaParam.class.getName());
            weights = serviceAreaParam.weights;
        }
        return weights;
    }

    /**
     * Defaults to true when the string is null or empty; otherwise it takes the decoded
     * isFromCenter flag.
     */
    public static boolean getServiceAreaFromCenter(String strServiceAreaParam) {
        boolean isFromCenter = true;
        if (strServiceAreaParam != null && strServiceAreaParam.length() > 0) {
            ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(strServiceAreaParam, ServiceAreaParam.class.getName());
            isFromCenter = serviceAreaParam.isFromCenter;
        }
        return isFromCenter;
    }

    /**
     * Defaults to true when the string is null or empty; otherwise it takes the decoded
     * isCenterMutuallyExclusive flag.
     */
    public static boolean getServiceAreaCenterMutuallyExclusive(String strServiceAreaParam) {
        boolean isCenterMutuallyExclusive = true;
        if (strServiceAreaParam != null && strServiceAreaParam.length() > 0) {
            ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(strServiceAreaParam, ServiceAreaParam.class.getName());
            isCenterMutuallyExclusive = serviceAreaParam.isCenterMutuallyExclusive;
        }
        return isCenterMutuallyExclusive;
    }

    /**
     * Starts as an empty array for missing input; otherwise it takes the decoded center nodeIDs
     * reference.
     */
    public static int[] getServiceAreaCenterIDs(String strServiceAreaParam) {
        int[] nodeIDs = new int[0];
        if (strServiceAreaParam != null && strServiceAreaParam.length() > 0) {
            ServiceAreaParam serviceAreaParam = (ServiceAreaParam) Decoder.decode(strServiceAreaParam, ServiceAreaParam.class.getName());
            nodeIDs = serviceAreaParam.networkAnalystParam.nodeIDs;
        }
        return nodeIDs;
    }

    /**
     * Checks only the input for null; the ConvertV6 result goes to Encoder without a further
     * check.
     */
    public static String getServiceAreaResultsPointsJson(ServiceAreaResults serviceAreaResultsPoints) {
        String result = null;
        if (serviceAreaResultsPoints != null) {
            NetworkAnalystResult pathResult = ConvertV6.convertServiceAreaResult(serviceAreaResultsPoints);
            result = Encoder.encode(pathResult);
        }
        return result;
    }

    /**
     * Same body as getServiceAreaResultsPointsJson; both run ConvertV6's service-area conversion
     * and encode the result.
     */
    public static String getServiceAreaResultsIDsJson(ServiceAreaResults serviceAreaResultsIDs) {
        String result = null;
        if (serviceAreaResultsIDs != null) {
            NetworkAnalystResult pathResult = ConvertV6.convertServiceAreaResult(serviceAreaResultsIDs);
            result = Encoder.encode(pathResult);
        }
        return result;
    }

    /**
     * The integer is parsed into the local StatisticMode and then mapped by ConvertV2 to the
     * components enum.
     */
    public static com.torrerio.services.components.commontypes.StatisticMode getStatisticMode(int statisticMode) {
        StatisticMode wholeStatisticMode = StatisticMode.parse(StatisticMode.class, statisticMode);
        return ConvertV2.convertStatisticMode(wholeStatisticMode);
    }

    /**
     * Reads a local SurfaceExtractParameter and maps it by ConvertV2 into the components
     * ExtractParameter.
     */
    public static ExtractParameter getExtractParameter(String sufaceExtractParameterStr) {
        SurfaceExtractParameter surfaceExtractParameter = (SurfaceExtractParameter) Decoder.decode(sufaceExtractParameterStr, SurfaceExtractParameter.class.getName());
        return ConvertV2.convertSurfaceExtractParameter(surfaceExtractParameter);
    }

    /**
     * The integer is parsed into the local PixelFormat and then mapped by ConvertV2 to the
     * components PixelFormat.
     */
    public static com.torrerio.services.components.commontypes.PixelFormat getPixelFormat(int pixelFormat) {
        PixelFormat wholePixelFormat = PixelFormat.parse(PixelFormat.class, pixelFormat);
        return ConvertV2.convertPixelFormat(wholePixelFormat);
    }

    /**
     * Reads the local InterpolationParameter and maps it by ConvertV2 to the components type with
     * the same name.
     */
    public static com.torrerio.services.components.commontypes.InterpolationParameter getInterpolationParameter(String json) {
        InterpolationParameter value = (InterpolationParameter) Decoder.decode(json, InterpolationParameter.class.getName());
        return ConvertV2.convertInterpolationParameter(value);
    }
}
