/*
 * Answers place-suggestion queries by running a SQL query against the map and turning each matched
 * feature into a suggestion with a name and, when available, a WGS84 location. getResourceContent
 * first maps the "q" alias onto "query", then validates and runs the request. Any failure in those
 * steps becomes a status 2 "Parameter Invalid" response with no results. getBaiduResultResponse
 * performs the query through the shared search base. When a location parameter is given, it
 * reorders the suggestions by distance from that location.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.BaiduPlaceSuggestionResponse;
import com.torrerio.services.components.commontypes.BaiduSearchResultBase;
import com.torrerio.services.components.commontypes.BaiduSuggestionResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.ThirdPartyLocation;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BaiduSuggestionResource extends BaiduSearchResourceBase {

    /**
     * Expected as two numbers; getBaiduResultResponse reads the first as latitude and the second
     * as longitude.
     */
    private static final String KEY_LOCATION = "location";

    public BaiduSuggestionResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> arithParams = super.createArithParamClassMappings();
        arithParams.put(KEY_LOCATION, String.class);
        return arithParams;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        // The query must be non-blank and free of '$', and a location, if given, must be two
        // parseable numbers. These exceptions carry no message because getResourceContent replaces
        // them with a status 2 response.
        if (params.get("query") == null || StringUtils.isBlank((String) params.get("query"))) {
            throw new HttpException();
        }

        if (params.get("query") != null && StringUtils.contains((String) params.get("query"), "$")) {
            throw new HttpException();
        }

        if (params.get(KEY_LOCATION) != null && !isValidLocation((String) params.get(KEY_LOCATION))) {
            throw new HttpException();
        }
    }

    @Override
    protected BaiduSearchResultBase toBaiduResultResponse(String keyword, QueryResult queryResult) {
        BaiduPlaceSuggestionResponse suggestionResponse = new BaiduPlaceSuggestionResponse();
        // Status 0 and "ok" are reported even when the result array is empty.
        suggestionResponse.status = 0;
        suggestionResponse.message = "ok";
        suggestionResponse.result = toSuggestionResults(keyword, queryResult.recordsets);
        return suggestionResponse;
    }

    @Override
    public Object getResourceContent() {
        try {
            Map urlParamObject = getUrlParamObject();
            // Normalizing must come before validation, so a request that supplies only "q" passes
            // the query check.
            normalizeQueryParam(urlParamObject);
            checkUrlParamValid(urlParamObject);
            return this.runArithMetic(urlParamObject);
        } catch (Exception e) {
            BaiduPlaceSuggestionResponse response = new BaiduPlaceSuggestionResponse();
            response.status = 2;
            response.message = "Parameter Invalid";
            response.result = new BaiduSuggestionResult[0];
            return response;
        }
    }

    @Override
    protected BaiduSearchResultBase getBaiduResultResponse(String keyword, Map<String, Object> params, QueryParameterSet queryParameterSet) {
        BaiduSearchResultBase baiduSuggestionResponse;
        try {
            // A query failure yields an empty successful response rather than an error status.
            QueryResult queryResult = mapComponent.queryBySQL(this.mapName, queryParameterSet);
            baiduSuggestionResponse = toBaiduResultResponse(keyword, queryResult);
        } catch (Exception e) {
            BaiduPlaceSuggestionResponse suggestionResponse = new BaiduPlaceSuggestionResponse();
            suggestionResponse.status = 0;
            suggestionResponse.message = "ok";
            suggestionResponse.result = new BaiduSuggestionResult[0];
            return suggestionResponse;
        }
        if (params.get(KEY_LOCATION) != null) {
            Point2D location = null;
            String[] pointStr = StringUtils.split((String) params.get(KEY_LOCATION), ",");
            if (pointStr.length == 2 && NumberUtils.isParsable(pointStr[0]) && NumberUtils.isParsable(pointStr[1])) {
                double lat = Double.parseDouble(StringUtils.split((String) params.get(KEY_LOCATION), ",")[0]);
                double lng = Double.parseDouble(StringUtils.split((String) params.get(KEY_LOCATION), ",")[1]);
                // The point stores longitude as x and latitude as y, matching how sortByDistance
                // builds points from result locations.
                location = new Point2D(lng, lat);
            }
            // Sorting only happens when a location was supplied; otherwise results keep their
            // query order.
            sortByDistance((BaiduPlaceSuggestionResponse) baiduSuggestionResponse, location);
        }
        return baiduSuggestionResponse;
    }

    private static boolean isValidLocation(String location) {
        String[] pointStr = StringUtils.split(location, ",");
        // StringUtils.split skips empty tokens, so "30,,120" still yields two tokens and passes.
        if (pointStr.length != 2) {
            return false;
        }
        return NumberUtils.isParsable(pointStr[0]) && NumberUtils.isParsable(pointStr[1]);
    }

    private static String findMatchingField(String[] fields, String keyword) {
        for (String field : fields) {
            // A case-insensitive substring match where the first matching field wins. For keyword
            // "park", "Central Park" matches; with no match the name is "".
            if (field.toLowerCase().contains(keyword.toLowerCase())) {
                return field;
            }
        }
        return "";
    }

    private static BaiduSuggestionResult[] toSuggestionResults(String queryKeyword, Recordset[] recordsets) {
        List<BaiduSuggestionResult> results = new ArrayList<>();
        Recordset record;
        for (Recordset recordset : recordsets) {
            record = recordset;
            // Recordsets with no features are skipped. Every other feature yields one result, even
            // when no field matches the keyword.
            if (record.features == null) {
                continue;
            }
            for (int i = 0; i < record.features.length; i++) {
                BaiduSuggestionResult result = new BaiduSuggestionResult();
                result.name = findMatchingField(record.features[i].fieldValues, queryKeyword);
                // Only single-point geometries receive a location, converted from Web Mercator to
                // WGS84 before storing.
                if (record.features[i].geometry != null && record.features[i].geometry.points.length == 1) {
                    Geometry geometry = new Geometry();
                    geometry.points = new Point2D[]{record.features[i].geometry.points[0]};
                    PrjCoordSys to = PrjCoordSysConversionTool.getWGS1984();
                    geometry = CoordinateConversionTool.convert(geometry, PrjCoordSysConversionTool.getWebMercator(), to);
                    Point2D point = geometry.points[0];
                    result.location = new ThirdPartyLocation(point.y, point.x);
                }
                results.add(result);
            }
        }
        return results.toArray(new BaiduSuggestionResult[results.size()]);
    }

    private static void sortByDistance(BaiduPlaceSuggestionResponse item, Point2D location) {
        List<BaiduSuggestionResult> hasLocationResults = new ArrayList<>();
        List<BaiduSuggestionResult> noLocationResults = new ArrayList<>();
        for (BaiduSuggestionResult result : item.result) {
            if (result.location != null) {
                hasLocationResults.add(result);
            } else {
                noLocationResults.add(result);
            }
        }
        // Sorted by ascending distance. List.sort is stable, so equal distances keep their query
        // order.
        hasLocationResults.sort((BaiduSuggestionResult o1, BaiduSuggestionResult o2) -> {
            Point2D point1 = new Point2D(o1.location.lng, o1.location.lat);
            Point2D point2 = new Point2D(o2.location.lng, o2.location.lat);
            if (distance(point1, location) == distance(point2, location)) {
                return 0;
            }
            return distance(point1, location) > distance(point2, location) ? 1 : -1;
        });
        // Results without a location are placed after all located ones, in their original order.
        hasLocationResults.addAll(noLocationResults);
        item.result = hasLocationResults.toArray(new BaiduSuggestionResult[hasLocationResults.size()]);
    }

    private static double distance(Point2D point1, Point2D point2) {
        // A planar Euclidean distance in degrees, with no correction for the earth's curvature.
        return Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
    }

    private static void normalizeQueryParam(Map<String, Object> params) {
        // If both are present, "query" wins. "q" is removed in every case so it does not reach
        // later processing.
        if (params.get("query") == null && params.get("q") != null) {
            params.put("query", params.get("q"));
        }
        params.remove("q");
    }
}
