/*
 * Builds query requests against one ArcGIS feature layer's "/query" endpoint and turns the JSON
 * replies into QueryResult recordsets. Callers first store the search state through the
 * setter-style methods, then call query. query turns that state into a form-encoded POST body,
 * sends it, and parses the fields, attributes and geometries in the reply. The statistic and count
 * requests reuse the layer URL, the security settings and the HTTP client inherited from the
 * superclass, but they build their own parameters and do not read the stored query parameter or
 * geometry.
 */
package com.torrerio.services.agsrest.util;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.agsrest.commontypes.SpatialRel;
import com.torrerio.services.agsrest.resources.AgsCommonResource;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * FeatureLayer 查询操作的请求。
 * 
 * <p>
 * 用于构造查询请求并发送。
 * </p>
 * 
 */
public class FeatureLayerQueryClient extends HttpArcGISClient {
    /**
     * Shared by the logger and by the localized message thrown when a spatial query mode has no
     * SpatialRel equivalent.
     */
    private static ResourceManager resourceManager = new TypedResourceManager(AgsCommonResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(FeatureLayerQueryClient.class, resourceManager);
    
    /**
     * Every optional pair is appended after the leading "f=json" in this "&name=value" form; for
     * example "returnGeometry" and "true" give "&returnGeometry=true".
     */
    private static final String paramFormat = "&%s=%s";
    
    /**
     * FeatureLayer 的请求地址，如：http://xxxxzz/xxx/MapServer/0
     */
    private final String layerUrl;
    
    /**
     * json 的转换工具类
     */
    private final FastJsonUtils jsonUtils = new FastJsonUtils();
    
    /**
     * 查询的空间（几何）约束
     */
    private Geometry queryGeometry;
    
    /**
     * 空间查询谓词
     */
    private SpatialQueryMode spatialQueryMode;
    
    /**
     * 服务版本，用于判断是否支持高级查询
     */
    private String serviceVersion;
    
    /**
     * 查询结果返回的内容选项，默认为返回属性及几何要素
     */
    private QueryOption returnOption = QueryOption.ATTRIBUTEANDGEOMETRY;
    
    /**
     * 安全认证参数。
     */
    private SecurityParameter securityParameter;
    
    /**
     * 查询参数
     */
    private QueryParameter queryParameter;
    
    /**
     * 默认采用 HTTP 方式访问
     * 
     * @param layerUrl 要进行查询操作的图层地址，如：http://xxxxzz/xxx/MapServer/0
     */
    public FeatureLayerQueryClient(String layerUrl) {
        this.layerUrl = layerUrl;
    }
    
    /**
     * 采用指定的协议类型访问
     * 
     * @param layerUrl 要进行查询操作的图层地址，如：http://xxxxzz/xxx/MapServer/0
     * @param scheme HTTP 协议类型 （"http"/"https"）
     */
    public FeatureLayerQueryClient(String layerUrl, String scheme) {
        // Only "https", in any letter case, makes the superclass build an SSL-configured client;
        // any other value gives a plain one.
        super(scheme);
        this.layerUrl = layerUrl;
    }
    
    /**
     * 查询的空间（几何）约束
     */
    public void geometry(Geometry geometry) {
        this.queryGeometry = geometry;
    }
    
    /**
     * 空间查询谓词
     */
    public void spatialQueryMode(SpatialQueryMode queryMode) {
        this.spatialQueryMode = queryMode;
    }
    
    /**
     * 服务版本，用于判断是否支持高级查询
     */
    public void version(String version) {
        this.serviceVersion = version;
    }
    
    /**
     * 设置安全认证信息。
     */
    public void securityInfo(SecurityParameter securityInfo) {
        this.securityParameter = securityInfo;
    }
    
    /**
     * 设置查询结果返回的内容
     * 
     * @param queryOption 返回默认为返回属性及几何要素 
     */
    public void queryOption(QueryOption queryOption) {
        this.returnOption = queryOption;
    }
    
    /**
     * 设置查询参数
     */
    public void queryParameter(QueryParameter queryParameter) {
        this.queryParameter = queryParameter;
    }
    
    /**
     * 发送查询的请求
     * 
     * <p>
     * 根据设置的内容，构造请求的参数。未设置查询参数时返回空的查询结果。
     * </p>
     * 
     * @throws JSONException 
     * @throws UnsupportedEncodingException 
     */
    public QueryResult query() throws JSONException, UnsupportedEncodingException {
        QueryResult result = new QueryResult();
        // Without a query parameter no request is sent and a freshly constructed result comes
        // back; buildQueryParams depends on this check because it reads queryParameter fields
        // without testing for null.
        if (queryParameter == null) {
            return result;
        }
        
        // 构造请求参数
        String params = buildQueryParams();
        // 执行查询请求
        String response = executePost(layerUrl + "/query", params);
        // 解析查询结果
        return parseQueryResult(response, queryParameter.name);
    }
    
    /**
     * 对字段值进行统计操作
     * 
     * @param field 要统计的字段 值
     * @param statisticMode 操作枚举对象
     * @return 统计的结果：当前仅支持数值类型的统计。
     */
    public double statistic(String field, StatisticMode statisticMode) {
        // The enum is first mapped to the server's statistic keyword, so for example AVERAGE is
        // sent as "avg".
        return statistic(field, toStatisticName(statisticMode));
    }
    
    /**
     * 对字段值进行统计操作。
     * 
     * @param field 要统计的字段 值
     * @param statisticType 统计操作名称，不区分大小写
     * @return 统计的结果：当前仅支持数值类型的统计。
     */
    public double statistic(String field, String statisticType) {
        // Builds a one-element outStatistics array whose output column is always "outputresult";
        // the type is lower-cased, so "SUM" and "sum" send the same request.
        String statistics = String.format("[{  \"statisticType\":\"%s\",    \"onStatisticField\":\"%s\",  \"outStatisticFieldName\":\"outputresult\"}]",
                statisticType.toLowerCase(), field);
        String encodedstatistics = ArcGISUtils.encodeURLWithUTF8(statistics);
        
        String params = "f=json" + "&outStatistics=" + encodedstatistics;
        
        // executePost attaches the stored security parameter, but no where clause, geometry or
        // field list is added, so the statistic covers the whole layer.
        String response = executePost(layerUrl + "/query", params);
        
        try {
            QueryResult result = parseQueryResult(response, "");
            // Only the first value of the first feature is read; with no features, or when parsing
            // throws JSONException, the method returns -1.
            if (result.recordsets.length > 0 && result.recordsets[0].features.length > 0) {
                // 仅返回第一个统计结果
                return Double.parseDouble(result.recordsets[0].features[0].fieldValues[0]);
            }
        } catch (JSONException e) {
            // ignore
        }
        return -1;
    }
    
    
    /**
     * 查询查到的记录数
     */
    public int queryCount() {
        // This is the full GET URL rather than a POST body: the where clause is fixed to "1=1" and
        // returnCountOnly asks the server for the number alone.
        String params =
                String.format("%s/query?f=json&where=%s&returnCountOnly=true", layerUrl, ArcGISUtils.encodeURLWithUTF8("1=1"));
        String response =
                ArcGISUtils.executeRequest(httpClient, new ArcGISUtils.ArcGISRequestParamter(params,
                        "GET", null, this.securityParameter));
        try {
            JSONObject json = new JSONObject(response);
            // A reply without "count" gives -1, as does an unparseable reply, after its message is
            // logged at error level and its stack at debug level.
            return json.has("count") ? json.getInt("count") : -1;
        } catch (JSONException e) {
            logger.error(e.getMessage());
            logger.debug(e.getMessage(), e);
            return -1;
        }
    }
    
    /**
     * 将 SQM 中的 StatisticMode 枚举类型转换为 ArcGIS 中支持的 statisticType 参数值
     */
    private static String toStatisticName(StatisticMode statisticMode) {
        // Only AVERAGE, STDDEVIATION and VARIANCE need their own keywords; any other constant is
        // sent as its lower-cased name.
        if (StatisticMode.AVERAGE.equals(statisticMode)) {
            return "avg";
        } else if (StatisticMode.STDDEVIATION.equals(statisticMode)) {
            return "stddev";
        } else if (StatisticMode.VARIANCE.equals(statisticMode)) {
            return "var";
        }
        
        // 其他模式将枚举名称转成小写返回
        return statisticMode.toString().toLowerCase();
    }
    
    /**
     * 解析返回的结果，构造一个查询的结果。
     */
    private static QueryResult parseQueryResult(String response, String recordsetName) throws JSONException {
        QueryResult result = new QueryResult();
        
        // 将内容转换为 json 进行解析
        JSONObject resultJSON = new JSONObject(response);
        // 服务器返回错误处理
        if (resultJSON.has("error")) {
            // A server "error" member ends parsing: its message is logged only at debug level, and
            // the caller gets a result with no recordsets set instead of an exception.
            JSONObject error = resultJSON.getJSONObject("error");
            logger.debug(error.optString("message"));
            return result;
        }
        
        // getJSONArray throws JSONException when "features" is missing; query passes that
        // exception to its caller, while statistic catches it.
        JSONArray features = resultJSON.getJSONArray("features");
        result.totalCount = features.length();
        
        Recordset recordset = new Recordset();
        recordset.features = new Feature[features.length()];
        // The field list comes from the top-level "fields" array in the server's declared order,
        // while each feature's fieldNames follow that feature's own attribute keys.
        fillFields(recordset, resultJSON);
        
        recordset.datasetName = recordsetName;
        
        // 解析返回的要素
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            recordset.features[i] = parseFeature(feature);
        }
        // A successful parse always yields exactly one recordset, named after recordsetName, even
        // when there are zero features.
        result.recordsets = new Recordset[] {recordset};
        return result;
    }
    
    /**
     * 给 recordset 对象填充进字段的信息,包括fieldCaptions,fields和 filedTypes
     */
    private static void fillFields(Recordset recordset, JSONObject recordsetJson) throws JSONException {
        if (!recordsetJson.has("fields")) {
            return;
        }
        JSONArray fieldsJson = recordsetJson.getJSONArray("fields");
        recordset.fieldTypes = new FieldType[fieldsJson.length()];
        recordset.fields = new String[fieldsJson.length()];
        recordset.fieldCaptions = new String[fieldsJson.length()];
        for (int i = 0; i < fieldsJson.length(); ++i) {
            JSONObject now = fieldsJson.getJSONObject(i);
            recordset.fields[i] = now.get("name").toString();
            recordset.fieldTypes[i] = ArcGISCommontypesConversion.getFieldType(now.get("type").toString());
            recordset.fieldCaptions[i] = Tool.safeGetString(now, "alias");
        }
    }
    
    /**
     * 解析要素的信息。
     */
    private static Feature parseFeature(JSONObject feature) throws JSONException {
        Feature result = new Feature();
        // 设置要素的属性信息
        fillAttributes(result, feature);
        
        // 设置要素的几何信息，需要设置回来 id
        int id = result.getID();
        result.geometry = parseGeometry(feature);
        if (result.geometry != null) {
            result.geometry.id = id;
        }
        
        return result;
    }
    
    /**
     * 解析几何对象
     */
    private static Geometry parseGeometry(JSONObject feature) throws JSONException {
        // The geometry kind is chosen from its keys: "rings" gives REGION, otherwise "paths" gives
        // LINE, and otherwise "x" and "y" are read as a point.
        if (!feature.has("geometry")) {
            return null;
        }
        
        Geometry geometry = null;
        JSONObject geometryJSON = feature.getJSONObject("geometry");
        if (geometryJSON == null) {
            return null;
        }
        
        // All points go into one flat array, and parts records how many belong to each ring or
        // path in order; for example, two rings of 5 and 4 points give 9 points and parts [5, 4].
        geometry = new Geometry();
        
        // 存储所有的点，然后只需要填充一次点的数组
        List<Point2D> allPoints = new ArrayList<Point2D>();
        // 存储每个子对象的点的数量，即 parts
        List<Integer> parts = new ArrayList<Integer>();
        
        // 解析线、面
        if (geometryJSON.has("rings")) {
            // 面对象
            JSONArray rings = geometryJSON.getJSONArray("rings");
            for (int i = 0; i < rings.length(); i++) {
                JSONArray ring = rings.getJSONArray(i);
                // 解析每个点的数组
                for (int j = 0; j < ring.length(); j++) {
                    // Only indexes 0 and 1 of each coordinate array are read, so any further
                    // values are dropped.
                    JSONArray point = ring.getJSONArray(j);
                    double x = point.getDouble(0);
                    double y = point.getDouble(1);
                    allPoints.add(new Point2D(x, y));
                }
                parts.add(ring.length());
            }
            geometry.type = GeometryType.REGION;
        } else if (geometryJSON.has("paths")) {
            // 线对象
            JSONArray paths = geometryJSON.getJSONArray("paths");
            for (int i = 0; i < paths.length(); i++) {
                JSONArray path = paths.getJSONArray(i);
                // 解析每个点的数组
                for (int j = 0; j < path.length(); j++) {
                    JSONArray point = path.getJSONArray(j);
                    double x = point.getDouble(0);
                    double y = point.getDouble(1);
                    allPoints.add(new Point2D(x, y));
                }
                parts.add(path.length());
            }
            geometry.type = GeometryType.LINE;
        } else {
            // getDouble throws JSONException if "x" or "y" is missing, because every geometry
            // without rings or paths is treated as a point.
            double x = geometryJSON.getDouble("x");
            double y = geometryJSON.getDouble("y");
            allPoints.add(new Point2D(x, y));
            geometry.type = GeometryType.POINT;
            parts.add(1);
        }
        
        geometry.points = new Point2D[allPoints.size()];
        geometry.parts = ArrayUtils.toPrimitive(parts.toArray(new Integer[parts.size()]));
        allPoints.toArray(geometry.points);
        
        return geometry;
    }
    
    /**
     * 设置要素的属性信息
     */
    private static void fillAttributes(Feature feature, JSONObject jsonFeature) throws JSONException {
        JSONObject attributes = jsonFeature.getJSONObject("attributes");
        // getNames gives the attribute keys in the JSONObject's own iteration order, and
        // fieldValues is filled in that same order, so the two arrays stay index-aligned.
        feature.fieldNames = JSONObject.getNames(attributes);
        feature.fieldValues = new String[attributes.length()];
        
        int id = -1;
        for (int i = 0; i < feature.fieldNames.length; i++) {
            feature.fieldValues[i] = Tool.safeGetString(attributes, feature.fieldNames[i]);
            // The name match ignores case; if both fid and objectid appear, the later key wins,
            // and getInt throws JSONException when the value is not numeric.
            if (feature.fieldNames[i].equalsIgnoreCase("fid") || feature.fieldNames[i].equalsIgnoreCase("objectid")) {
                id = attributes.getInt(feature.fieldNames[i]);
            }
        }
        feature.setID(id);
    }
    
    /**
     * 根据查询参数以及设置的其他属性信息，构造请求的参数
     */
    private String buildQueryParams() throws UnsupportedEncodingException {
        StringBuilder params = new StringBuilder();
        // With no geometry, filter, spatial mode, ids, field list or version set, the finished
        // body is "f=json&returnGeometry=true&outFields=*".
        params.append("f=json");
        
        // 设置可以相交的空间对象
        if (queryGeometry != null) {
            // 几何对象
            params.append(String.format(paramFormat, "geometry",
                    jsonUtils.toJson(ArcGISCommontypesConversion.getArcGISGeometry(queryGeometry), new PropertyFilter[0])));
            // 几何对象的类型
            params.append(String.format(paramFormat, "geometryType", ArcGISGeometryType.valueOf(queryGeometry.type)));
        }
        
        // 设置查询条件
        if (queryParameter.attributeFilter != null) {
            // The attribute filter is URL-encoded before it is appended; a null filter sends no
            // where parameter.
            params.append(String.format(paramFormat, "where",
                    ArcGISUtils.encodeURLWithUTF8(queryParameter.attributeFilter)));
        }
        
        // 返回结果是否需要包含几何对象
        boolean returnGeometry = !QueryOption.ATTRIBUTE.equals(returnOption);
        // Only QueryOption.ATTRIBUTE turns geometry off; the default and every other option ask
        // for it.
        params.append(String.format(paramFormat, "returnGeometry", Boolean.toString(returnGeometry)));
        
        // 设置空间关系判断
        if (spatialQueryMode != null) {
            // A mode that SpatialRel cannot map makes the whole query throw a localized
            // IllegalArgumentException before any request is sent.
            SpatialRel spatialRel = SpatialRel.valueOf(spatialQueryMode);
            if (spatialRel == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(
                        AgsCommonResource.NOT_SUPPORTED_SPATIALQUERYMODE, new Object[] {spatialQueryMode}));
            }
            params.append(String.format(paramFormat, "spatialRel", spatialRel));
        }
        
        // 设置 ids
        if ((queryParameter.ids != null) && (queryParameter.ids.length > 0)) {
            // Ids are joined with literal commas and no encoding, so ids {3, 7} give
            // "&objectIds=3,7"; an empty array adds nothing.
            params.append("&objectIds=");
            for (int i = 0; i < queryParameter.ids.length; i++) {
                params.append(queryParameter.ids[i]);
                if (i < queryParameter.ids.length - 1) {
                    params.append(",");
                }
            }
        }
        
        // 设置要查询的字段列表
        if ((queryParameter.fields != null) && (queryParameter.fields.length > 0)) {
            // Each field name is encoded separately while the separating commas stay literal; when
            // no field list is given, "*" asks for every field.
            params.append("&outFields=");
            for (int i = 0; i < queryParameter.fields.length; i++) {
                params.append(ArcGISUtils.encodeURLWithUTF8(queryParameter.fields[i]));
                if (i < queryParameter.fields.length - 1) {
                    params.append(",");
                }
            }
        } else {
            params.append("&outFields=*");
        }

        // orderByFields and groupByFieldsForStatistics are sent only when the stored version is at
        // least 10.1; with no version set, both are left out.
        if (isVersionAtLeast("10.1")) {
            // 排序设置
            if(queryParameter.orderBy != null){
                String orderString=String.format(paramFormat, "orderByFields",ArcGISUtils.encodeURLWithUTF8(queryParameter.orderBy));
            	params.append(orderString);
            }
            //对统计结果的一次分组依据
            if(queryParameter.groupBy!=null){
            	String groupString =String.format(paramFormat,"groupByFieldsForStatistics",ArcGISUtils.encodeURLWithUTF8(queryParameter.groupBy));
            	params.append(groupString);
            }
        }
        return params.toString();
    }

	/**
	 * 判断是否可以使用参数中版本的能力，未设置服务版本时返回 false。
	 * @param version 要判断的版本号： 例如 10 10.1
	 * @return  <b>true</b>可以使用 <b>false</b>不可使用
	 */
	private boolean isVersionAtLeast(String version) {
		// Compares dot-separated numeric segments from left to right and decides at the first
		// difference. For example, a stored "10.2" against "10.1" gives true at the second
		// segment. A stored "10" against "10.1" gives false because the requested version has more
		// segments. A stored "10.1.1" against "10.1" gives true because extra stored segments are
		// not compared. A non-numeric segment makes Integer.parseInt throw NumberFormatException.
		if (StringUtils.isBlank(this.serviceVersion)) {
			return false;
		}// 不包含版本信息，无法判断是否有高级操作。统一返回不支持。
		String[] versions = this.serviceVersion.split("\\.");
		String[] current = version.split("\\.");
		for (int i = 0; i < versions.length; i++) {
			if (i < current.length) {
				int vi = Integer.parseInt(versions[i]);
				int ci = Integer.parseInt(current[i]);
				if (vi > ci) {
					return true;
				}
				if (vi < ci) {
					return false;
				}
			}
		}
		if (current.length > versions.length) {
			return false;
		}
		return true;
	}
    
    /**
     * 执行 POST 请求
     */
    private String executePost(String url, String params) {
        // Every POST carries the stored security parameter, which stays null unless securityInfo
        // was called.
        return ArcGISUtils.executeRequest(httpClient, new ArcGISUtils.ArcGISRequestParamter(url, "POST", params, this.securityParameter));
    }
}
