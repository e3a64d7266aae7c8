/*
 * Answers a radar place search by running one radius query around a given location and turning the
 * hits into a place search response. checkUrlParamValid requires a location, a radius and a
 * keyword, and keyword is added as a string parameter to the base class's ones. A MapException
 * during the query gives the zero-result response.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GooglePlaceSearchResponse;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.rest.HttpException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class GoogleRadarSearchResource extends GoogleSearchResourceBase {
    private final static String keywordParam = "keyword";

    public GoogleRadarSearchResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected String getKeyword(Map<String, Object> parameters) {
        // A missing keyword yields an empty string.
        return parameters.get(keywordParam) == null ? "" : (String) parameters.get(keywordParam);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map m = super.createArithParamClassMappings();
        m.put(keywordParam, String.class);
        return m;
    }

    @Override
    protected void checkUrlParamValid(Map urlParams) {
        // All three are required: a valid lat,lng location, a radius above 0 and a non-blank
        // keyword. Each failure throws a bare HttpException.
        if (urlParams.get("location") == null || !checkLocationValid((String) urlParams.get("location"))) {
            throw new HttpException(); //非法的传入位置
        }
        if (urlParams.get("radius") == null || (Double) urlParams.get("radius") <= 0) {
            throw new HttpException(); //半径必须合法
        }
        if (StringUtils.isBlank((String) urlParams.get(keywordParam))) {
            throw new HttpException();
        }
    }

    @Override
    protected GooglePlaceSearchResponse getGooglePlaceSearchResponse(String name, Map<String, Object> parameters,
                                                                     QueryParameterSet queryParameterSet) {
        GooglePlaceSearchResponse ret;
        try {
            // 半径最大为 50000
            double radius = (Double) parameters.get("radius") > 50000.0 ? 50000.0 : (Double) parameters.get("radius");
            Point2D origin = getLocation((String) parameters.get("location"));
            ret = toGooglePlaceSearchResponse(name, mapComponent.queryByDistance(mapName, Geometry.fromPoint2D(origin), radius, queryParameterSet));
        } catch (MapException e) {
            // A failed map query yields the zero-result response rather than an error.
            ret = getZeroPlaceSearchResponse();
        }
        return ret;
    }
}
