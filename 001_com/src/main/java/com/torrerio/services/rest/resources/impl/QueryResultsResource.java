package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.commontypes.QueryMode;
import com.torrerio.services.rest.resources.AlgorithmResultSetResource;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 地图查询结果集资源：POST 查询参数（queryMode 及其参数）在地图上查询，结果存入临时对象库，
 * 由 QueryResultResource 按结果 ID 取出。
 */
public class QueryResultsResource extends AlgorithmResultSetResource {

    private MappingUtil mappingUtil;

    public QueryResultsResource(Context context, Request request, Response response) {
        super(context, request, response);
        // MappingUtil is given this resource, so it is built only after super has set up context,
        // request and response.
        mappingUtil = new MappingUtil(this);
    }

    /**
     * 与 QueryResultResource 的算法名相同，结果才能按 ID 取到。
     */
    @Override
    protected String getArithName() {
        return "queryResult";
    }

    @Override
    public Object runArithmetic(Map inputArgs) {
        // The map name is read from the current request on every call, and the query runs on that
        // map with the parsed arguments.
        return mappingUtil.query(mappingUtil.getMapName(getRequest()), inputArgs);
    }

    @Override
    public Map<String, Class> createArithParamClassMappings() {
        // A fresh map on each call. Keys are the parameter names the query reads, and values are
        // the types they are decoded into. The three MappingUtil constants add chart and keyword
        // queries.
        Map<String, Class> mappings = new HashMap<String, Class>();
        mappings.put("queryMode", QueryMode.class);
        mappings.put("queryParameters", QueryParameterSet.class);
        mappings.put("geometry", Geometry.class);
        mappings.put("bounds", Rectangle2D.class);
        // A primitive double, so distance is a plain number, not an object.
        mappings.put("distance", double.class);
        mappings.put("spatialQueryMode", SpatialQueryMode.class);
        mappings.put(MappingUtil.CHARTQUERYPARAMSNAME, ChartQueryParameterSet.class);
        mappings.put(MappingUtil.CHARTQUERYLAYERSNAME, String[].class);
        mappings.put(MappingUtil.KEYWORDSPARAMSNAME, KeywordsQueryParameterSet.class);
        return mappings;
    }

    /**
     * 查询参数由 MappingUtil.query 检查：缺少或未知的 queryMode 以 400 应答。
     */
    @Override
    public void checkRequestEntityObjectValid(Object requestEntity) {
    }

    @Override
    public boolean isResourceExist() {
        // Existence depends only on the map named in the request, so an unknown map name makes
        // this resource absent.
        return mappingUtil.isMapExist(mappingUtil.getMapName(getRequest()));
    }
}
