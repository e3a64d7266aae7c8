/*
 * Answers a nearby place search over a map. The URL parameters are checked first, and then the
 * search runs in one of two ways. Ranked by prominence, it is a radius query around the given
 * location. Ranked by distance, it is a queryBySQL over the map whose hits are ordered by distance
 * from the location. Any exception during GET, a failed check included, becomes the base class's
 * invalid response rather than an error status, and a MapException during the query gives the
 * zero-result response.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GooglePlaceSearchResponse;
import com.torrerio.services.components.commontypes.GoogleSearchResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class GoogleNearbySearchResource extends GoogleSearchResourceBase {
    private final static String rankByParam = "rankby";
    private final static String keywordParam = "keyword";
    private final static String prominenceValue = "prominence";
    private final static String distanceValue = "distance";

    public GoogleNearbySearchResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * The rules apply in this order. Location must be a valid lat,lng pair. Without rankby, radius
     * must be present and above 0. A given rankby must be prominence or distance. rankby=distance
     * needs a non-blank keyword and forbids radius. Each failure throws a bare HttpException.
     * Example: location=39.9,116.4&rankby=distance&keyword=cafe passes, but adding radius=500
     * fails.
     */
    @Override
    protected void checkUrlParamValid(Map urlParams) {
        if (urlParams.get("location") == null || !checkLocationValid((String) urlParams.get("location"))) {
            throw new HttpException(); //非法的传入位置
        }
        if (urlParams.get(rankByParam) == null &&
                (urlParams.get("radius") == null || (Double) urlParams.get("radius") <= 0)) {
            throw new HttpException(); //如果没有指定rankby的值，那么半径必须合法
        }
        if (urlParams.get(rankByParam) != null &&
                !StringUtils.equals((String) urlParams.get(rankByParam), prominenceValue) &&
                !StringUtils.equals((String) urlParams.get(rankByParam), distanceValue)) {
            throw new HttpException(); //非法的传入rankby值
        }
        if (StringUtils.equals((String) urlParams.get(rankByParam), distanceValue) &&
                StringUtils.isBlank((String) urlParams.get(keywordParam))) {
            throw new HttpException(); //rankby=distance,则keyword必须非空
        }
        if (urlParams.get(rankByParam) != null &&
                StringUtils.equals((String) urlParams.get(rankByParam), distanceValue)
                && urlParams.get("radius") != null) {
            throw new HttpException(); //指定rankby为distance,则半径不能被指定
        }
    }

    @Override
    public Object getResourceContent() {
        try {
            Map urlParams = getUrlParamObject();
            checkUrlParamValid(urlParams);
            return runArithMetic(urlParams);
        } catch (Exception e) {
            // The catch takes every exception, including the HttpException from
            // checkUrlParamValid, so a bad request gets the invalid place search response instead
            // of an HTTP error.
            return getInvalidPlaceSearchResponse();
        }

    }


    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // The base class's map is extended with rankby and keyword, both typed as strings.
        Map m = super.createArithParamClassMappings();
        m.put(rankByParam, String.class);
        m.put(keywordParam, String.class);
        return m;
    }


    @Override
    protected String getKeyword(Map<String, Object> parameters) {
        // A missing keyword becomes an empty string, never null.
        return parameters.get(keywordParam) == null ? "" : (String) parameters.get(keywordParam);
    }

    @Override
    protected GooglePlaceSearchResponse getGooglePlaceSearchResponse(String name, Map<String, Object> parameters,
                                                                     QueryParameterSet queryParameterSet) {
        GooglePlaceSearchResponse ret;
        try {
            // Without rankby the search falls back to prominence.
            String rankBy = parameters.get(rankByParam) == null ? prominenceValue : (String) parameters.get(rankByParam);
            if (StringUtils.equals(rankBy, distanceValue)) { // sort by  distance
                // Distance ranking applies no radius: the query runs through queryBySQL, and only
                // afterwards are the hits ordered by distance from the location.
                GooglePlaceSearchResponse tmp = toGooglePlaceSearchResponse(name, mapComponent.queryBySQL(mapName, queryParameterSet));
                Point2D origin = getLocation((String) parameters.get("location"));
                ret = sortByDistance(tmp, origin);
            } else { // sort by  prominence
                // 半径最大为 50000
                double radius = parameters.get("radius") != null && (Double) parameters.get("radius") > 50000.0 ? 50000.0 : (Double) parameters.get("radius");
                Point2D origin = getLocation((String) parameters.get("location"));
                ret = toGooglePlaceSearchResponse(name, mapComponent.queryByDistance(mapName, Geometry.fromPoint2D(origin), radius, queryParameterSet));
            }
        } catch (MapException e) {
            // A failed map query gives the zero-result response, not the invalid one used for bad
            // parameters.
            ret = getZeroPlaceSearchResponse();
        }
        return ret;
    }

    /**
     * 按照距离排序功能实现
     */
    private GooglePlaceSearchResponse sortByDistance(GooglePlaceSearchResponse ret, final Point2D origin) {
        List<GoogleSearchResult> tmpRetList = new ArrayList<GoogleSearchResult>();
        List<GoogleSearchResult> tmpNoReRetList = new ArrayList<GoogleSearchResult>();
        for (GoogleSearchResult result : ret.results) { //区分无关要素返回列表与有关要素返回列表
            // Results without a location cannot be ranked, so they are set aside and appended
            // after the ranked ones in their query order.
            if (result.geometry.location != null) {
                tmpRetList.add(result);
            } else {
                tmpNoReRetList.add(result);
            }
        }
        // Collections.sort is stable, so hits at equal distance keep their query order. Distances
        // are recomputed on each comparison.
        Collections.sort(tmpRetList, new Comparator<GoogleSearchResult>() { //按照距离对有关要求返回列表进行排序
            @Override
            public int compare(GoogleSearchResult o1, GoogleSearchResult o2) {
                // Points are built as (lng, lat), so x holds longitude and y holds latitude when
                // distances are measured.
                Point2D location1 = new Point2D(o1.geometry.location.lng, o1.geometry.location.lat);
                Point2D location2 = new Point2D(o2.geometry.location.lng, o2.geometry.location.lat);
                if (distanceBetween(location1, origin) == distanceBetween(location2, origin))
                    return 0;
                else if (distanceBetween(location1, origin) > distanceBetween(location2, origin))
                    return 1;
                else
                    return -1;
            }
        });
        tmpRetList.addAll(tmpNoReRetList); //将无关要素返回列表与排序完成后的有关要素返回列表合成并且更新response
        // The same response object gets the reordered array and is returned.
        ret.results = tmpRetList.toArray(new GoogleSearchResult[tmpRetList.size()]);
        return ret;
    }

    /**
     * 点要素付之间的距离
     */
    private double distanceBetween(Point2D o1, Point2D o2) {
        // Plain Euclidean distance in coordinate units with no earth curvature; for example, (0,0)
        // to (3,4) gives 5.
        return Math.sqrt(Math.pow(o1.x - o2.x, 2) + Math.pow(o1.y - o2.y, 2));
    }

    @Override
    protected boolean checkLocationValid(String location) {
        // StringUtils.split drops empty tokens, so "39.9,,116.4" still yields two parts. The first
        // part is read as latitude and the second as longitude.
        String[] points = StringUtils.split(location, ",");
        if (points.length == 2) {
            // Both parts must look numeric before they are parsed; any other shape returns false.
            if (NumberUtils.isNumber(points[0]) && NumberUtils.isNumber(points[1])) {
                double lat = Double.parseDouble(points[0]);
                double lng = Double.parseDouble(points[1]);
                // Bounds are inclusive: latitude -90 to 90, longitude -180 to 180. Example:
                // 39.9,116.4 passes, but 116.4,39.9 fails on latitude.
                if (lat < -90 || lat > 90)
                    return false;
                if (lng < -180 || lng > 180)
                    return false;

                return true;
            } else
                return false;
        } else
            return false;
    }
}
