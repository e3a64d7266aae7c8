/*
 * REST resource that finds multiple-traveling-salesman paths over a transportation network,
 * delegating all network work to TransportationAnalystRESTUtil.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class MTSPPathsResource extends NetworkAnalystResource {
    private TransportationAnalystRESTUtil transportationUtil;

    public MTSPPathsResource(Context context, Request request, Response response) {
        super(context, request, response);
        transportationUtil = new TransportationAnalystRESTUtil(this);
    }

    @Override
    protected final Map<String, Object> getAttParamMap() {

        return transportationUtil.getNetworkDataMap();
    }

    /**
     * Declares the expected request parameters and their types: the boolean "hasLeastTotalCost"
     * and the analysis "parameter" object.
     */
    protected final Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> map = new HashMap<String, Class>();
        map.put("hasLeastTotalCost", boolean.class);
        map.put("parameter", TransportationAnalystParameter.class);
        return map;
    }

    @Override
    protected final Object runArithMetic(Map<String, Object> atrithParamMapping) {
        // Centers and nodes are read as int arrays of node IDs and are added to the parameter map
        // alongside the declared parameters.
        Object centers = transportationUtil.getNodes("centers", int[].class);
        Object nodes = transportationUtil.getNodes("nodes", int[].class);
        if (centers == null || nodes == null) {
            // If either list is missing, the analysis is skipped, and the plain string "mtsppath"
            // is returned in place of a path result.
            return "mtsppath";
        }
        atrithParamMapping.put("centers", centers);
        atrithParamMapping.put("nodes", nodes);

        return transportationUtil.findMTSPPaths(atrithParamMapping);
    }

}
