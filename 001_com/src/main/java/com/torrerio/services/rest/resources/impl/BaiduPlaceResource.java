/*
 * Answers a Baidu-style place search over the current map. Query parameters are read, short
 * aliases are folded into their long names, and the result is validated; invalid input gets status
 * 2 with no results. Valid input goes through the base class, which builds per-layer attribute
 * filters, and comes back here for either a rectangle query or a radius query around a point,
 * after the input is converted from WGS 1984 to Web Mercator. Each matching feature becomes a
 * result carrying the first field that contains a search term and, for single-point geometries, a
 * location converted back to WGS 1984.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.BaiduPlaceSearchResponse;
import com.torrerio.services.components.commontypes.BaiduSearchResult;
import com.torrerio.services.components.commontypes.BaiduSearchResultBase;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ThirdPartyLocation;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.TransformTool;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BaiduPlaceResource extends BaiduSearchResourceBase {
    /**
     * Request parameter names; r and bds are short aliases that normalizeParams copies into radius
     * and bounds and then removes.
     */
    private static final String scopeParam = "scope";
    private static final String coordTypeParam = "coord_type";
    private static final String pageSizeParam = "page_size";
    private static final String bdsParam = "bds";
    private static final String boundsParam = "bounds";
    private static final String locationParam = "location";
    private static final String rParam = "r";
    private static final String radiusParam = "radius";

    /**
     * The page size cap, the radius used when none or a negative one is given, and the coordinate
     * type used when coord_type is absent or not one of 1 to 4.
     */
    private static final int defaultPageSize = 20;
    private static final int defaultRadius = 2000;
    private static final int defaultCoordType = 3;
    /**
     * Kept as doubles so that ArrayUtils.contains can test a parsed int, which widens to double.
     */
    private static final double[] validCoordTypes = new double[]{1, 2, 3, 4};

    public BaiduPlaceResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // Adds this resource's parameters to the base names q, query and output. Only scope is
        // declared as int; the rest are read as strings and parsed later.
        Map<String, Class> paramClassMapping = super.createArithParamClassMappings();

        paramClassMapping.put(scopeParam, int.class);
        paramClassMapping.put(coordTypeParam, String.class);
        paramClassMapping.put(pageSizeParam, String.class);
        paramClassMapping.put(bdsParam, String.class);
        paramClassMapping.put(boundsParam, String.class);
        paramClassMapping.put(locationParam, String.class);
        paramClassMapping.put(rParam, String.class);
        paramClassMapping.put(radiusParam, String.class);
        return paramClassMapping;
    }

    @Override
    protected void checkUrlParamValid(Map urlQueryParams) {
        // The search text is required and must not be blank. Because normalizeParams runs first, a
        // value sent as q also counts.
        if (urlQueryParams.get(QUERY) == null
                || StringUtils.isBlank((String) urlQueryParams.get(QUERY))) {
            throw new HttpException();
        }

        if (urlQueryParams.get(scopeParam) == null) {
            throw new HttpException();
        }
        // Scope must be 1 or 2; any other value, or a value that is not an Integer, ends in the
        // invalid-parameter response.
        int scope = (Integer) urlQueryParams.get(scopeParam);
        if (scope != 1 && scope != 2) {
            throw new HttpException();
        }

        // Without bounds, a location of exactly two numbers is required. With bounds, only the
        // bounds string is checked and location is ignored.
        if (urlQueryParams.get(boundsParam) == null && !isValidLocation((String) urlQueryParams.get(locationParam))) {
            throw new HttpException();
        }
        if(urlQueryParams.get(boundsParam) != null){
            if (!isValidBounds((String) urlQueryParams.get(boundsParam))) {
                throw new HttpException();
            }
        } else {
            if (urlQueryParams.get(locationParam) != null && !isValidLocation((String) urlQueryParams.get(locationParam))) {
                throw new HttpException();
            }
        }
    }

    @Override
    public Object getResourceContent() {
        Map urlQueryParams = null;
        try {
            urlQueryParams = getUrlParamObject();
            // Normalization must come before validation so that q, r and bds are seen under their
            // long names. Any exception here, including one from parsing, returns status 2 with an
            // empty result array rather than an HTTP error.
            normalizeParams(urlQueryParams);
            checkUrlParamValid(urlQueryParams);
        } catch (Exception e) {
            BaiduPlaceSearchResponse searchResponse = new BaiduPlaceSearchResponse();
            searchResponse.status = 2;
            searchResponse.message = "Parameter Invalid";
            searchResponse.results = new BaiduSearchResult[0];
            return searchResponse;
        }

        return runArithMetic(urlQueryParams);
    }

    @Override
    protected BaiduSearchResultBase toBaiduResultResponse(String query, QueryResult queryResult) {
        BaiduPlaceSearchResponse searchResponse = new BaiduPlaceSearchResponse();
        searchResponse.status = 0;
        searchResponse.message = "ok";
        searchResponse.results = toSearchResults(query, queryResult.recordsets);
        return searchResponse;
    }

    @Override
    protected BaiduSearchResultBase getBaiduResultResponse(String query, Map<String, Object> urlQueryParams,
                                                           QueryParameterSet queryParameters) {
        // coord_type is used only when it parses and is one of 1 to 4; for example "7" or "abc"
        // leaves the default of 3.
        int coordType = defaultCoordType;

        if (urlQueryParams.get(coordTypeParam) != null &&
                NumberUtils.isParsable((String) urlQueryParams.get(coordTypeParam))
                && ArrayUtils.contains(validCoordTypes, Integer.valueOf((String) urlQueryParams.get(coordTypeParam)).intValue())) {
            coordType = Integer.valueOf((String) urlQueryParams.get(coordTypeParam));
        }

        // page_size overrides the base default of 10 results but is capped at 20: 50 becomes 20,
        // and 5 stays 5.
        if (urlQueryParams.get(pageSizeParam) != null && NumberUtils.isParsable((String) urlQueryParams.get(pageSizeParam))) {
            int pageSize = Integer.parseInt((String) urlQueryParams.get(pageSizeParam));
            if (pageSize >= defaultPageSize) {
                pageSize = defaultPageSize;
            }
            queryParameters.expectCount = pageSize;
        }

        try{
            if (urlQueryParams.get(boundsParam) != null) {
                // Bounds are read according to the coordinate type, then converted from WGS 1984
                // to Web Mercator before the map is queried.
                Rectangle2D queryBounds = TransformTool.parseBounds(coordType, (String) urlQueryParams.get(boundsParam));

                queryBounds = CoordinateConversionTool.convert(queryBounds,
                        PrjCoordSysConversionTool.getWGS1984(), PrjCoordSysConversionTool.getWebMercator());

                QueryResult queryResult = mapComponent.queryByBounds(mapName, queryBounds, queryParameters);

                return toBaiduResultResponse(query, queryResult);
            } else {
                // An absent or unparsable radius gives 2000, and a negative one is also reset to
                // 2000: "-5" becomes 2000, while "500" stays 500.
                double radius = NumberUtils.toDouble((String) urlQueryParams.get(radiusParam), defaultRadius);
                if (radius < 0) {
                    radius = defaultRadius;
                }
                // The centre point is parsed with the same coordinate type and converted to Web
                // Mercator before the distance query.
                Point2D center = TransformTool.parseCenter(
                        coordType,
                        (String) urlQueryParams.get(locationParam));
                Geometry geometry = Geometry.fromPoint2D(center);

                geometry = CoordinateConversionTool.convert(geometry,
                        PrjCoordSysConversionTool.getWGS1984(), PrjCoordSysConversionTool.getWebMercator());

                QueryResult queryResult = mapComponent.queryByDistance(mapName, geometry, radius, queryParameters);

                return toBaiduResultResponse(query, queryResult);
            }
        } catch (Exception e) {
            BaiduPlaceSearchResponse searchResponse = new BaiduPlaceSearchResponse();
            searchResponse.status = 0;
            searchResponse.message = "ok";
            searchResponse.results = new BaiduSearchResult[0];
            return searchResponse;
        }
    }

    // region 检测bound和location是否合法
    private boolean isValidBounds(String bounds) {
        // A blank string counts as valid, since the caller only checks bounds that are present.
        // Otherwise exactly four comma-separated numbers are needed, each at least 1: "2,3,4,5"
        // passes and "0.5,3,4,5" fails.
        if (!StringUtils.isBlank(bounds)) {
            String[] boundsParams = StringUtils.split(bounds, ",");
            if (boundsParams.length != 4) {
                return false;
            } else {
                if (!NumberUtils.isParsable(boundsParams[0])
                        || !NumberUtils.isParsable(boundsParams[1])
                        || !NumberUtils.isParsable(boundsParams[2])
                        || !NumberUtils.isParsable(boundsParams[3])) {
                    return false;
                }

                if (Double.parseDouble(boundsParams[0]) < 1
                        || Double.parseDouble(boundsParams[1]) < 1
                        || Double.parseDouble(boundsParams[2]) < 1
                        || Double.parseDouble(boundsParams[3]) < 1) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isValidLocation(String location) {
        // Valid only when the text splits into exactly two numeric parts, for example
        // "116.4,39.9".
        String[] locations = StringUtils.split(location, ",");
        if (locations.length != 2) {
            return false;
        }

        if (!NumberUtils.isParsable(locations[0])
                || !NumberUtils.isParsable(locations[1])) {
            return false;
        }

        return true;
    }
    // endregion

    private BaiduSearchResult[] toSearchResults(String query, Recordset[] recordsets) {
        List<BaiduSearchResult> searchResults = new ArrayList<BaiduSearchResult>();
        // Recordsets without features are skipped. Every feature of the rest yields one result,
        // even when no field matches and its name is empty.
        for (Recordset recordset : recordsets) {
            if (recordset.features == null) {
                continue;
            }
            for (int i = 0; i < recordset.features.length; i++) {
                BaiduSearchResult searchResult = new BaiduSearchResult();

                //找到name
                searchResult.name = findMatchingField(recordset.features[i].fieldValues, query);

                // Only a geometry with exactly one point gets a location. It is converted from
                // EPSG 3857 to EPSG 4326 and stored with y before x; other features get no
                // location.
                if (recordset.features[i].geometry != null && recordset.features[i].geometry.points.length == 1) {
                    Geometry geometry = Geometry.fromPoint2D(recordset.features[i].geometry.points[0]);

                    PrjCoordSys prjCoordSysWgs1984 = PrjCoordSysConversionTool.getPrjCoordSys(4326);

                    Point2D tmpPoint2D = CoordinateConversionTool.convert(
                            geometry,
                            PrjCoordSysConversionTool.getPrjCoordSys(3857),
                            prjCoordSysWgs1984).points[0];
                    searchResult.location = new ThirdPartyLocation(tmpPoint2D.y, tmpPoint2D.x);
                }
                searchResults.add(searchResult);
            }
        }
        return searchResults.toArray(new BaiduSearchResult[searchResults.size()]);
    }

    private String findMatchingField(String[] fieldValues, String query) {
        // Fields are scanned in order and each is tested case-insensitively against every
        // $-separated term, so the first matching field wins. For "park$lake" and the fields
        // ["Lake View", "Central Park"], the result is "Lake View". No match gives an empty
        // string.
        String[] querys = StringUtils.split(query, "$");
        for (String field : fieldValues) {
            for (String aQuery : querys) {
                if (field.toLowerCase().contains(aQuery.toLowerCase())) {
                    return field;
                }
            }
        }
        return "";
    }

    private void normalizeParams(Map<String, Object> urlQueryParams) {
        // Each alias is copied only when its long name is absent, so query=a&q=b keeps a. The
        // aliases are then removed so that later steps see only the long names.
        if(urlQueryParams.get(QUERY)==null&&
                urlQueryParams.get(Q)!=null){
            urlQueryParams.put(QUERY,urlQueryParams.get(Q));
        }
        if(urlQueryParams.get(radiusParam)==null&&
                urlQueryParams.get(rParam)!=null){
            urlQueryParams.put(radiusParam,urlQueryParams.get(rParam));
        }
        if(urlQueryParams.get(boundsParam)==null&&
                urlQueryParams.get(bdsParam)!=null){
            urlQueryParams.put(boundsParam,urlQueryParams.get(bdsParam));
        }
        urlQueryParams.remove(Q);
        urlQueryParams.remove(rParam);
        urlQueryParams.remove(bdsParam);
    }
}
