/*
 * Text search form of the Google place search: the query parameter is the keyword. The search
 * covers the whole map, or only the area within the radius of the location when both are given and
 * the radius is positive. Validation, filter building and querying all run inside
 * getResourceContent's try, so any exception there becomes an INVALID_REQUEST response.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GooglePlaceSearchResponse;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.rest.HttpException;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class GoogleTextSearchResource extends GoogleSearchResourceBase {

    private static final String QUERY_KEY = "query";

    /**
     * 构造方法
     * 
     * @param context 上下文
     * @param request 请求
     * @param response 返回
     */
    public GoogleTextSearchResource(Context context,
                                    Request request,
                                    Response response) {
        super(context, request, response);
    }

    @Override
    protected void checkUrlParamValid(Map objParams) {
        // The query is required, and a location that passes checkLocationValid must also come with
        // a radius; the bare HttpException is caught by getResourceContent and turned into
        // INVALID_REQUEST.
        if (objParams.get(QUERY_KEY) == null) {
            throw new HttpException();
        } else {
            if (objParams.get(LOCATION) != null) {
                if (checkLocationValid((String) objParams.get(LOCATION))) {
                    if (objParams.get(RADIUS) == null) {
                        throw new HttpException();
                    }
                }
            }
        }
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // Adds query to the base location and radius mappings.
        Map<String, Class> map = super.createArithParamClassMappings();
        map.put(QUERY_KEY, String.class);
        return map;
    }

    @Override
    protected String getKeyword(Map<String, Object> objParams) {
        return (String) objParams.get(QUERY_KEY);
    }

    @Override
    public Object getResourceContent() {
        Map<String, Object> objParams = null;
        try {
            objParams = getUrlParamObject();
            checkUrlParamValid(objParams);
            return runArithMetic(objParams);
        } catch (Exception e) {
            return getInvalidPlaceSearchResponse();
        }
    }

    @Override
    protected GooglePlaceSearchResponse getGooglePlaceSearchResponse(String keyword, Map<String, Object> objParams, QueryParameterSet queryParameterSet) {
        try {
            // With no location, no radius, or a radius of 0 or below, the search falls back to an
            // SQL query across all filtered layers.
            if (objParams.get(LOCATION) == null || objParams.get(RADIUS) == null || (Double) objParams.get(RADIUS) <= 0) {
                return toGooglePlaceSearchResponse(keyword, mapComponent.queryBySQL(mapName, queryParameterSet));
            }
            // A radius above MAX_RADIUS is lowered to it; for example, 80000 becomes 50000.
            double radius = (objParams.get(RADIUS) != null && (Double) objParams.get(RADIUS) > MAX_RADIUS) ? MAX_RADIUS : (Double) objParams.get(RADIUS);
            Point2D wgs84Pnt = getLocation((String) objParams.get(LOCATION));

            return toGooglePlaceSearchResponse(keyword,
                    mapComponent.queryByDistance(mapName, Geometry.fromPoint2D(wgs84Pnt), radius, queryParameterSet));
        } catch (MapException e) {
            return getZeroPlaceSearchResponse();
        }
    }

}
