/*
 * Answers Google Places style search requests against the layers of a map. getResourceContent
 * reads and checks the URL parameters. runArithMetic then builds one LIKE attribute filter per
 * queryable layer, and a subclass's getGooglePlaceSearchResponse runs the query and hands the
 * result to toGooglePlaceSearchResponse. Each found feature becomes a GoogleSearchResult named
 * after its first field value that contains the keyword. A single-point feature also gets a
 * location, reprojected with EPSG 3857 and 4326 and stored latitude first. The last URL path
 * segment picks the response format, and failures map to the INVALID_REQUEST or ZERO_RESULTS
 * status objects.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GooglePlaceSearchResponse;
import com.torrerio.services.components.commontypes.GoogleSearchResult;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.ThirdPartyLocation;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.GoogleResource;
import com.torrerio.services.rest.util.LayerInfoHelper;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TypedResourceManager;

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
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

public abstract class GoogleSearchResourceBase extends ThirdPartyMapSearchResourceBase {

    // 请求参数
    protected static final String LOCATION = "location";

    /**
     * Name of the search radius parameter, read as a double per createArithParamClassMappings and
     * capped by MAX_RADIUS in GoogleTextSearchResource.
     */
    protected static final String RADIUS = "radius";
    
    /**
     * A requested radius above this is lowered to it before a distance query; for example, 80000
     * becomes 50000.
     */
    protected static final int MAX_RADIUS = 50000;

    /**
     * Looks up message text for GoogleResource keys, used for the bad mapName error in
     * getDefaultMapParameter.
     */
    private TypedResourceManager<GoogleResource> googleResourceManager = new TypedResourceManager<GoogleResource>(GoogleResource.class);

    public GoogleSearchResourceBase(Context context,
                                    Request request,
                                    Response response) {
        super(context, request, response);
    }

    /*
     * 设置返回的媒体类型
     */
    @Override
    public Variant getPreferredVariant() {
        // resolveMediaType throws a 400 HttpException for any last segment other than json or xml,
        // so an unsupported format fails here before any content is built.
        Variant preferredVariant = super.getPreferredVariant();
        preferredVariant.setMediaType(resolveMediaType());
        return preferredVariant;
    }

    @Override
    public Object getResourceContent() {
        Map<String, Object> objParams = null;
        // A parsing or validation failure yields an INVALID_REQUEST body instead of an HTTP error;
        // runArithMetic sits outside the try, so its exceptions propagate.
        try {
            objParams = getUrlParamObject();
            checkUrlParamValid(objParams); 
        } catch (Exception e) {
            return getInvalidPlaceSearchResponse();
        }
        return runArithMetic(objParams);
    }

    public Recordset getRecordset(String layerName) {
        // A new LayerInfoHelper is built on each call from the map component, the map name and the
        // fixed name GoogleREST_LayerInfoCache, and its get supplies the layer's Recordset used to
        // pick searchable fields.
        LayerInfoHelper layerHelper = new LayerInfoHelper(getRestContext(), mapComponent, mapName, "GoogleREST_LayerInfoCache");
        return layerHelper.get(layerName);
    }

    /**
     * Subclasses return the search term; it serves both as the LIKE pattern and as the text
     * findMatchingField looks for.
     */
    protected abstract String getKeyword(Map<String, Object> objParams);

    /**
     * Subclasses run the query described by queryParameterSet, which holds one QueryParameter per
     * layer with a usable filter; GoogleTextSearchResource builds its answer through
     * toGooglePlaceSearchResponse.
     */
    protected abstract GooglePlaceSearchResponse getGooglePlaceSearchResponse(String keyword, Map<String, Object> objParams, QueryParameterSet queryParameterSet);

    @Override
    protected Object runArithMetic(Map<String, Object> objParams) {
        LayerCollection queryableLayers = getQueryableLayers(getDefaultMapParameter().layers);
        List<QueryParameter> queryParams = new ArrayList<QueryParameter>();
        String keyword = getKeyword(objParams);

        // A layer whose filterFields result gives an empty filter is left out, so the set can end
        // up with zero parameters when no layer qualifies.
        for (int i = 0; i < queryableLayers.size(); i++) {
            String name = queryableLayers.get(i).name;
            Recordset recordset = getRecordset(name);
            String[] stringFields = filterFields(keyword, recordset);
            String attributeFilter = buildLikeFilter(keyword, stringFields);
            if (!StringUtils.isEmpty(attributeFilter)) {
                QueryParameter queryParam = new QueryParameter();
                queryParam.name = queryableLayers.get(i).name;
                queryParam.attributeFilter = attributeFilter;
                queryParams.add(queryParam);
            }
        }
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        queryParameterSet.queryParams = queryParams.toArray(new QueryParameter[queryParams.size()]);

        return getGooglePlaceSearchResponse(keyword, objParams, queryParameterSet);
    }

    protected GooglePlaceSearchResponse toGooglePlaceSearchResponse(String keyword, QueryResult queryResult) {
        // A zero totalCount is reported as ZERO_RESULTS with an empty array rather than as OK.
        if (0 == queryResult.totalCount) {
            return getZeroPlaceSearchResponse();
        }
        GooglePlaceSearchResponse result = new GooglePlaceSearchResponse();
        result.status = "OK";
        result.results = buildSearchResults(keyword, queryResult.recordsets);
        return result;
    }

    protected Map<String, Class> createArithParamClassMappings() {
        // Declares the Java type each URL parameter is expected as; the (Double) casts on RADIUS
        // in subclasses depend on the double entry here, and subclasses add their own keys to this
        // map.
        Map<String, Class> map = new HashMap<String, Class>();
        map.put(LOCATION, String.class);
        map.put(RADIUS, double.class);
        return map;
    }

    /**
     * 获取默认的兴趣点地图参数
     */
    @Override
    protected MapParameter getDefaultMapParameter() {
        MapParameter mapParam = null;
        // Any failure while fetching the default map parameter becomes a 400 whose message names
        // the search operation and the mapName parameter.
        try {
            mapParam = mapComponent.getDefaultMapParameter(mapName);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    googleResourceManager.getMessage(GoogleResource.GOOGLERESOURCE_REQUESTPARAMTER_ILLEGAL, new Object[]{ "search", "mapName" }), e);
        }
        return mapParam;
    }

    /**
     * 将 "纬度,经度" 格式的 location 参数由 WGS84 转换为 Web 墨卡托坐标点
     */
    protected Point2D getLocation(String location) {
        Point2D wgs84Pnt = null;
        // The input is latitude first, so the point takes x from the second part and y from the
        // first; for example, "39.9,116.4" gives x 116.4 and y 39.9 before it is reprojected with
        // WGS 1984 and Web Mercator.
        String[] latlng = StringUtils.split(location, ",");
        Point2D webmercartorPnt = new Point2D(Double.valueOf(latlng[1]), Double.valueOf(latlng[0]));
        Geometry pntWbmct = Geometry.fromPoint2D(webmercartorPnt);
        Geometry pntWGS84 = CoordinateConversionTool.convert(pntWbmct, PrjCoordSysConversionTool.getWGS1984(), PrjCoordSysConversionTool
                .getWebMercator());
        wgs84Pnt = pntWGS84.points[0];
        return wgs84Pnt;
    }

    /**
     * 生成查询结果列表
     *
     * @param recordsets 数据集数组对象
     */
    private GoogleSearchResult[] buildSearchResults(String keyword, Recordset[] recordsets) {
        List<GoogleSearchResult> results = new ArrayList<GoogleSearchResult>();
        for (int i = 0; i < recordsets.length; i++) {
            Recordset rs = recordsets[i];
            // A recordset without features adds nothing. Every feature of the others adds one
            // result, even when no field matched the keyword, in which case the name is empty.
            if ( null != rs.features) {
                for (int j = 0; j < rs.features.length; j++) {
                    GoogleSearchResult result = new GoogleSearchResult();
                    Feature feature = rs.features[j];
                    result.name = findMatchingField(feature.fieldValues, keyword);
                    if ( null != feature.geometry) {
                        // Only geometries with exactly one point get a location; null geometries
                        // and any other point count leave the location unset.
                        if (feature.geometry.points.length == 1) {
                            PrjCoordSys srcPrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
                            PrjCoordSys targetPrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
                            Point2D pointWGS84 = CoordinateConversionTool.convert(Geometry.fromPoint2D(feature.geometry.points[0]), targetPrjCoordSys,
                                    srcPrjCoordSys).points[0];
                            // ThirdPartyLocation takes y before x, matching the latitude,
                            // longitude order of the location parameter.
                            ThirdPartyLocation location = new ThirdPartyLocation(pointWGS84.y, pointWGS84.x);
                            result.geometry.location = location;
                        }
                    }
                    results.add(result);
                }
            }
        }
        return results.toArray(new GoogleSearchResult[results.size()]);
    }

    /**
     * 确定符合查询条件的结果在其所属要素中的字段
     *
     * @param fieldValues 字段数组
     * @param keyword 关键字
     */
    private String findMatchingField(String[] fieldValues, String keyword) {
        // Case-insensitive substring test using default-locale toLowerCase, and the first match
        // wins; for example, keyword "park" against ["Central Park", "Park Ave"] returns "Central
        // Park".
        for (String key : fieldValues) {
            if (key.toLowerCase().contains(keyword.toLowerCase())) {
                return key;
            }
        }
        return "";
    }

    /**
     * 依据最后一个参数来判断媒体类型 只支持 json 和 xml 两种
     *
     *@return 返回最后一个参数的媒体类型
     */
    private MediaType resolveMediaType() {
        MediaType mediaType;
        // Only the final path segment is compared, ignoring case, so a path ending in JSON also
        // selects application/rjson.
        String formatSegment = getRequest().getResourceRef().getLastSegment();
        if (StringUtils.equalsIgnoreCase("json", formatSegment)) {
            mediaType = new MediaType("application/rjson");
        } else if (StringUtils.equalsIgnoreCase("xml", formatSegment)) {
            mediaType = new MediaType("application/xml");
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
        return mediaType;
    }

    /**
     * 获取封装的 REST 层无查询结果的 GooglePlaceSearchResponse 对象
     *
     * @return 无查询结果的GooglePlaceSearchResponse 对象
     */
    protected GooglePlaceSearchResponse getZeroPlaceSearchResponse() {
        GooglePlaceSearchResponse searchRet = new GooglePlaceSearchResponse();
        searchRet.status = "ZERO_RESULTS";
        searchRet.results = new GoogleSearchResult[] {};
        return searchRet;
    }

    /**
     * 获取封装的 REST 层参数无效的 GooglePlaceSearchResponse 对象
     *
     * @return 参数无效的GooglePlaceSearchResponse 对象
     */
    protected GooglePlaceSearchResponse getInvalidPlaceSearchResponse() {
        GooglePlaceSearchResponse nearByRet = new GooglePlaceSearchResponse();
        nearByRet.status = "INVALID_REQUEST";
        nearByRet.results = new GoogleSearchResult[] {};
        return nearByRet;
    }

    /**
     * 检查 location 参数, 格式为 纬度,经度, 纬度范围 [-90,90], 经度范围 [-180,180]
     * 
     * 满足以下任一条件即认为参数不合法: 1. 不是两个数值 2. 纬度小于-90或者大于90 3. 经度小于-180或者大于180
     * 
     * @return true -合法 , false-非法
     */
    protected boolean checkLocationValid(String locationStr) {
        boolean isInvalid = false;
        // StringUtils.split drops empty tokens, so ",5" yields one part and is invalid, as is
        // "1,2,3"; "39.9,116.4" passes while "100,0" fails the latitude range.
        String[] latlng = StringUtils.split(locationStr, ",");

        if (latlng.length != 2) {
            isInvalid = true;
        } else if (!NumberUtils.isNumber(latlng[0]) || !NumberUtils.isNumber(latlng[1])) {
            isInvalid = true;
        } else if (Double.valueOf(latlng[0]) < -90.0 || Double.valueOf(latlng[0]) > 90.0) {
            isInvalid = true;
        } else if (Double.valueOf(latlng[1]) < -180.0 || Double.valueOf(latlng[1]) > 180.0) {
            isInvalid = true;
        }
        return !isInvalid;
    }

    /**
     * 根据关键字和字段列表构造查询所使用的filter
     *
     * @param keyword 关键字
     * @param fieldNames 字段名数组
     * @return 查询所使用的filter
     */
    private String buildLikeFilter(String keyword, String[] fieldNames) {
        // Cloned so the caller's field array is not rewritten in place.
        fieldNames = ArrayUtils.clone(fieldNames);
        // 转义单引号, 避免关键字破坏 SQL 过滤条件
        String escapedKeyword = StringUtils.replace(keyword, "'", "''");
        for (int i = 0; i < fieldNames.length; i++) {
            // %% emits a literal percent, so field NAME with keyword O'Hare gives NAME like
            // '%O''Hare%'. Several fields are joined with or, and an empty array joins to an empty
            // string.
            fieldNames[i] = String.format("%s like '%%%s%%'", fieldNames[i], escapedKeyword);
        }
        return StringUtils.join(fieldNames, " or ");
    }
}
