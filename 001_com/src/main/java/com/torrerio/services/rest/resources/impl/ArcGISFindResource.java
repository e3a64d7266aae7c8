/*
 * Answers a find request: it takes search text and a comma-separated list of layer IDs, searches
 * the attribute fields of those layers in the map, and returns the matching features.
 * checkUrlParamValid first requires searchText and numeric layer IDs. runArithMetic then drives
 * the flow: resolveLayerNames maps IDs to names and fills layerIds, and cacheSearchableFields
 * fills layerFieldNames and layerFieldTypes. buildQueryParameters turns those lists into one
 * or-joined attribute filter per layer, and buildResultSet with buildFindResult turns each
 * returned feature into a result. The three maps are instance state filled during the call and
 * read by later steps, so the steps must run in this order.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISFindResult;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISLayerQueryResultSet;
import com.torrerio.services.agsrest.commontypes.ArcGISMapQueryResult;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 处理这种格式的请求/services/<mapServiceName>/MapServer/find
 */
public class ArcGISFindResource extends ArcGISMapQueryResourceBase {
    /**
     * Request parameter names, used as keys in createArithParamClassMappings, checkUrlParamValid
     * and runArithMetic to read the parsed values.
     */
    private final static String searchTextParam="searchText";
    private final static String containsParam="contains";
    private final static String searchFieldsParam="searchFields";
    private final static String srParam="sr";
    private final static String layersParam="layers";
    private final static String returnGeometryParam="returnGeometry";

    // <图层名,图层字段列表>
    private Map<String, List<String>> layerFieldNames = new HashMap<String, List<String>>();
    // <图层名,图层字段类型列表>
    private Map<String, List<FieldType>> layerFieldTypes = new HashMap<String, List<FieldType>>();
    // <图层名,图层ID>
    private Map<String, Integer> layerIds = new HashMap<String, Integer>();

    public ArcGISFindResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected boolean supportCapability() {
        // The find runs as SQL attribute queries, so the map must report the SqlQuery capability.
        return mapComponent.support(mapName, MapCapability.SqlQuery);
    }

    /**
     * 请求参数名与参数类型的映射
     * @return
     */
    protected Map<String, Class> createArithParamClassMappings() {
        // The declared types tell the base class how to convert each raw parameter: contains and
        // returnGeometry become booleans and sr becomes an int. runArithMetic treats a null value
        // as absent and applies its own default.
        Map<String, Class> arithParamClassMappings = new HashMap<String, Class>();
        arithParamClassMappings.put(searchTextParam, String.class);
        arithParamClassMappings.put(searchFieldsParam, String.class);
        arithParamClassMappings.put(containsParam, boolean.class);
        arithParamClassMappings.put(srParam, int.class);
        arithParamClassMappings.put(layersParam, String.class);
        arithParamClassMappings.put(returnGeometryParam, boolean.class);
        return arithParamClassMappings;
    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        // 1、解析 layers
        List<String> layerNames = resolveLayerNames((String) arithParams.get(layersParam));

        // 2、获取所有要搜索的字段
        String searchText = (String) arithParams.get(searchTextParam);
        // searchFields stays null when the parameter is blank, which makes every field of each
        // layer a candidate. Otherwise the names are lowercased so the match in
        // cacheSearchableFields, which also lowercases layer field names, ignores case; for
        // example "Name,CODE" becomes ["name", "code"].
        String[] searchFields = null;
        if (StringUtils.isNotBlank((String) arithParams.get(searchFieldsParam))) {
            searchFields = ((String) arithParams.get(searchFieldsParam)).toLowerCase().split(",");
        }
        // 3、组织 layerFieldNames 和 layerFieldTypes，使 layerFieldNames 和 layerFieldTypes 按 layerName 顺序对应
        cacheSearchableFields(layerNames, searchFields);

        try {
            // 4、构造查询参数
            boolean contains=true;
            // contains defaults to true, so without the parameter text fields are matched with
            // like '%text%' rather than by equality.
            if (arithParams.get(containsParam) != null) {
                contains=(Boolean)arithParams.get(containsParam);
            }
            QueryParameterSet queryParameterSet = buildQueryParameters(layerNames, searchText,contains);
            // No layer produced a filter, for example because no ID resolved or no field type
            // accepted the search text, so an empty result set is returned without querying.
            if (ArrayUtils.isEmpty(queryParameterSet.queryParams)) {
                return new ArcGISLayerQueryResultSet();
            }

            // 5、调用 mapComponent 接口查询
            QueryResult queryResult = mapComponent.queryBySQL(mapName, queryParameterSet);

            // 6、构造返回结果
            PrjCoordSys prjCoordSys = mappingUtil.getMapPrjCoordSys(mapName);
            PrjCoordSys targetPrjCoordSys;
            // Without sr the geometry stays in the map's own coordinate system. Otherwise the sr
            // code becomes the target system that buildFindResult converts each geometry to.
            if (arithParams.get(srParam) == null) {
                targetPrjCoordSys = prjCoordSys;
            } else {
                int srInt = (int) arithParams.get(srParam);
                targetPrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(srInt);
            }
            // returnGeometry defaults to true, so geometries are included unless the request turns
            // them off.
            boolean returnGeometry = true;
            if(arithParams.get(returnGeometryParam)!= null){
                returnGeometry=(Boolean)arithParams.get(returnGeometryParam);
            }
            return buildResultSet(queryResult, prjCoordSys, targetPrjCoordSys, layerFieldNames, layerFieldTypes, searchText,contains,returnGeometry);
        } catch (MapException e) {
            // Map component failures are reported as HTTP 500 carrying the component's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    /**
     * 必填检查
     * @param arithParams
     */
    @Override
    protected void checkUrlParamValid(Map arithParams) {
        // Rejects the request with 400 when searchText or layers is blank, or when any
        // comma-separated layer entry fails NumberUtils.isCreatable; for example "0,1" passes and
        // "0,a" fails.
        if (StringUtils.isBlank((String) arithParams.get(searchTextParam))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Find", searchTextParam));
        }
        String layerIDStrs = (String) arithParams.get(layersParam);
        if (StringUtils.isBlank(layerIDStrs)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Find", layersParam));
        }

        String[] layerIDs = layerIDStrs.split(",");
        for (String layerID : layerIDs) {
            if (!NumberUtils.isCreatable(layerID)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Find", layersParam));
            }
        }
        return ;
    }

    /**
     * 根据图层ID解析出对应的图层名
     *
     * @param layers
     * @return layerNames
     */
    private List<String> resolveLayerNames(String layers) {
        List<String> layerNames = null;

        MapParameter mapParameter = getMapDefaultMapParameter();
        int[] ids = ArcGISUtils.stringArrayToIntArray(layers.split(","));
        layerNames = new ArrayList<String>();
        // IDs whose layer is not found in the default map parameter are dropped silently, so the
        // list can be shorter than the input or empty. Each found name is recorded in layerIds so
        // that results can report the numeric ID of their layer.
        for (int id : ids) {
            String name = ArcGISUtils.getLayerNameByID(mapParameter.layers, id, true);
            if (name != null) {
                layerNames.add(name);
                layerIds.put(name, id);
            }
        }
        return layerNames;
    }

    /**
     * 构造最终的返回结果
     * show 图层下所有的字段值都返回
     * @param queryResult
     * @param prjCoordSys
     * @param targetPrjCoordSys
     * @param fieldNames
     * @param fieldTypes
     * @return 查询结果集，没有记录时返回空对象
     */
    private ArcGISLayerQueryResultSet buildResultSet(QueryResult queryResult, PrjCoordSys prjCoordSys, PrjCoordSys targetPrjCoordSys, Map<String, List<String>> fieldNames, Map<String, List<FieldType>> fieldTypes, String searchText, boolean contains,boolean returnGeometry) {
        // An empty set is returned when the query produced no records. Each recordset is matched
        // to its cached field lists by datasetName, which relies on it equalling the layer names
        // used as map keys.
        ArcGISLayerQueryResultSet queryResultSet = new ArcGISLayerQueryResultSet();
        if (queryResult.currentCount < 1) {
            return queryResultSet;
        }

        List<ArcGISMapQueryResult> results = new ArrayList<ArcGISMapQueryResult>();
        for (Recordset recordset : queryResult.recordsets) {
            if (recordset.features == null) {
                continue;
            }

            List<String> fNames = fieldNames.get(recordset.datasetName);
            List<FieldType> fTypes = fieldTypes.get(recordset.datasetName);

            for (Feature feature : recordset.features) {
                ArcGISMapQueryResult findResult = buildFindResult(recordset, feature, fNames, fTypes, prjCoordSys, targetPrjCoordSys, searchText, contains,returnGeometry);
                results.add(findResult);
            }
        }

        // Features from all layers are flattened into one array, in recordset order.
        queryResultSet.results = results.toArray(new ArcGISMapQueryResult[results.size()]);

        return queryResultSet;
    }

    /**
     * 构造单个的返回结果
     *
     * @param recordset
     * @param feature
     * @param layerFieldNames
     * @param layerFieldTypes
     * @param prjCoordSys
     * @param targetPrjCoordSys
     * @return ArcGISFindResult
     */
    private ArcGISFindResult buildFindResult(Recordset recordset, Feature feature, List<String> layerFieldNames, List<FieldType> layerFieldTypes, PrjCoordSys prjCoordSys, PrjCoordSys targetPrjCoordSys, String searchText, boolean contains,boolean returnGeometry) {
        ArcGISFindResult findResult = new ArcGISFindResult();
        findResult.layerName = recordset.datasetName;
        findResult.layerId = layerIds.get(findResult.layerName);
        if(returnGeometry){
            // Geometry is converted and attached only when requested. geometryType is still set
            // from the source geometry either way, and is null for a feature without geometry.
            Geometry geometry = CoordinateConversionTool.convert(feature.geometry, prjCoordSys, targetPrjCoordSys);
            findResult.geometry = ArcGISCommontypesConversion.getArcGISGeometry(geometry, targetPrjCoordSys);
        }

        findResult.geometryType = feature.geometry == null ? null : ArcGISGeometryType.valueOf(feature.geometry.type);

        findResult.displayFieldName = "";
        String foundFieldName = null;
        String value = null;
        // iserver feature 中的属性结构转换为 fields，attributes，共两层
        Map<String, String> attributes = new HashMap<String, String>();
        // 是否找到了匹配字段标识
        boolean b = false;
        // Copies every attribute into the result map and, in the same pass, picks the first field
        // that is among the cached searchable fields and matches the search text. Text fields
        // match by case-insensitive substring when contains is true, and by exact equality
        // otherwise. Other fields match only when searchText is numeric and the stored value
        // equals it; for example, searchText "ab" with contains true matches "XABY" in a TEXT
        // field.
        for (int i = 0; i < feature.fieldNames.length; i++) {
            attributes.put(feature.fieldNames[i], feature.fieldValues[i]);

            // 记录第一个含 searchText 字段的名称及值
            if (foundFieldName == null && value == null) {
                int index = layerFieldNames.indexOf(feature.fieldNames[i]);
                if (index >= 0 && !b) {
                    FieldType ft = layerFieldTypes.get(index);
                    if (ft.equals(FieldType.CHAR) || ft.equals(FieldType.TEXT) || ft.equals(FieldType.WTEXT)) {
                        if ((contains && StringUtils.containsIgnoreCase(feature.fieldValues[i], searchText))||(!contains && feature.fieldValues[i].equals(searchText))) {
                            foundFieldName = feature.fieldNames[i];
                            value = feature.fieldValues[i];
                            // 标记已找到匹配字段
                            b = true;
                        }
                    } else if (NumberUtils.isCreatable(searchText)) {
                        // This is a string comparison, so "5" does not match a stored "5.0".
                        if (feature.fieldValues[i].equals(searchText)) {
                            foundFieldName = feature.fieldNames[i];
                            value = feature.fieldValues[i];
                        }
                    }
                }
            }
        }

        findResult.foundFieldName = foundFieldName;
        findResult.value = value;
        findResult.attributes = attributes;
        return findResult;
    }

    /**
     * 根据 searchFields，缓存各图层查询字段信息
     * @param layerNames
     * @param searchFields
     */
    private void cacheSearchableFields(List<String> layerNames, String[] searchFields) {
        // For each layer, keeps the fields named in searchFields, or all fields when it is null,
        // but leaves out BOOLEAN, BYTE, DATETIME and LONGBINARY fields. Names and types go into
        // parallel lists so that index j refers to the same field in both. A layer with no
        // remaining fields still gets empty lists, which buildQueryParameters skips.
        for (int i = 0; i < layerNames.size(); i++) {
            Recordset recordset = layerInfoHelper.get(layerNames.get(i));
            FieldType[] ftFieldTypes = recordset.fieldTypes;
            String[] fNames = recordset.fields;
            List<String> fieldNames = new ArrayList<String>();
            List<FieldType> fieldTypes = new ArrayList<FieldType>();
            for(int j=0;j<fNames.length;j++){
                if (searchFields == null || ArrayUtils.contains(searchFields, fNames[j].toLowerCase())) {
                    if (ftFieldTypes[j].equals(FieldType.BOOLEAN) || ftFieldTypes[j].equals(FieldType.BYTE) || ftFieldTypes[j].equals(FieldType.DATETIME)|| ftFieldTypes[j].equals(FieldType.LONGBINARY)) {
                        continue;
                    }
                    fieldNames.add(fNames[j]);
                    fieldTypes.add(ftFieldTypes[j]);
                }
            }

            layerFieldNames.put(layerNames.get(i), fieldNames);
            layerFieldTypes.put(layerNames.get(i), fieldTypes);
        }
    }

    /**
     * 构造查询参数
     *
     * @param layerNames
     * @param searchText
     * @param contains
     * @return
     */
    private QueryParameterSet buildQueryParameters(List<String> layerNames,
                                                   String searchText,boolean contains) {
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        // The query asks for at most 2000 records, starting from the first record.
        queryParameterSet.expectCount = 2000;
        queryParameterSet.startRecord = 0;

        List<QueryParameter> queryParams = new ArrayList<QueryParameter>();
        // Builds one filter per layer by or-joining the per-field conditions; fields whose type
        // cannot take the search text give an empty string and are left out. For example, NAME
        // (TEXT) and CODE (INT32) with searchText "12" and contains true give "NAME like '%12%' or
        // CODE = 12", while with "ab" only "NAME like '%ab%'" remains. A layer with no condition
        // gets no query parameter.
        for (int i = 0; i < layerNames.size(); i++) {
            StringBuilder att = new StringBuilder();
            List<String> fieldNames = layerFieldNames.get(layerNames.get(i));
            if (fieldNames.size() < 1) {
                continue;
            }
            for (int j = 0; j < fieldNames.size(); j++) {
                String field = buildFieldFilter(layerFieldTypes.get(layerNames.get(i)).get(j), searchText, fieldNames.get(j),contains);
                if (!StringUtils.isBlank(field)) {
                    if (att.length() > 0) {
                        att.append(" or ");
                    }
                    att.append(field);
                }
            }
            String whereClause= att.toString();
            if (StringUtils.isBlank(whereClause)) {
                continue;
            }

            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = layerNames.get(i);
            queryParameter.attributeFilter = whereClause;
            queryParams.add(queryParameter);
        }

        queryParameterSet.queryParams = queryParams.toArray(new QueryParameter[queryParams.size()]);

        return queryParameterSet;
    }

    /**
     * 构造查询的过滤条件
     *
     * @param type         字段类型
     * @param searchText   查询输入条件
     * @param fieldName    查询字段
     * @param contains     是否模糊匹配
     * @return
     */
    private String buildFieldFilter(FieldType type, String searchText, String fieldName, boolean contains) {
        // Stays an empty string when the field type cannot take the search text, for example an
        // integer field with non-numeric text.
        String s = "";
        if (type.equals(FieldType.CHAR) || type.equals(FieldType.TEXT) || type.equals(FieldType.WTEXT)) {
            String format="";
            if(contains){
                // Single quotes are doubled before the text is put inside the quoted literal, so
                // O'Neil becomes '%O''Neil%'.
                format="'%"+escapeSqlText(searchText)+"%'";
                s=String.format("%s like %s", fieldName,format);
            }else{
                s = String.format("%s = '%s'", fieldName, escapeSqlText(searchText));
            }
        }else  if (type.equals(FieldType.BYTE) || type.equals(FieldType.INT16) || type.equals(FieldType.INT32) || type.equals(FieldType.INT64)) {
            String format = "%s = %d";
            // Integer fields are compared only when the text is an optional minus sign followed by
            // digits. Long.parseLong normalises it, so "007" becomes 7, and a digit string too
            // long for a long makes it throw NumberFormatException.
            if(isIntegerNumber(searchText)) {
                s = String.format(format, fieldName, Long.parseLong(searchText));
            }
        } else if (type.equals(FieldType.SINGLE) || type.equals(FieldType.DOUBLE)) {
            // %f prints six decimal places using the default locale, so "2.5" gives FIELD =
            // 2.500000.
            String format="%s = %f";
            if(isDecimalNumber(searchText)) {
                s= String.format(format, fieldName, Double.parseDouble(searchText));
            }
        }else {
            // 其它类型按字符串比较
            s = String.format("%s = '%s'", fieldName, escapeSqlText(searchText));
        }
        return s;
    }

    /**
     * 转义字符串中的单引号，避免拼接 SQL 时被注入
     * @param text
     * @return
     */
    private String escapeSqlText(String text) {
        // null passes through unchanged.
        if (text == null) {
            return null;
        }
        return text.replace("'", "''");
    }

    /**
     * 判断是否是小数
     * @param str
     * @return
     */
    private boolean isDecimalNumber(String str) {
        if(StringUtils.isEmpty(str)){
            return false;
        }else{
            // Accepts digits with at most one dot, which may be trailing: "-3", "3." and "3.14"
            // pass, ".5" and "1e3" do not.
            return str.matches("-?[0-9]+\\.?[0-9]*");
        }
    }

    /**
     * 判断是否是整数
     * @param str
     * @return
     */
    private boolean isIntegerNumber(String str) {
        if(StringUtils.isEmpty(str)){
            return false;
        }else{
            // Accepts only an optional minus sign followed by digits, so "+5" and "1.0" are
            // rejected.
            return str.matches("-?[0-9]+");
        }
    }
}
