/*
 * Runs a burst analysis on a 2D transportation network, starting from either an edge or a node.
 * runArithMetic skips analysis for HTML responses, then passes the source node IDs, network data
 * name and shared common parameters to the transportation analyst. createArithParamClassMappings
 * declares the types these request parameters are given.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BurstAnalyseFaclilities2DResource extends FacilityAnalyst2DResourceBase {
    public BurstAnalyseFaclilities2DResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(Map<String, Object> parameters) {
        // HTML requests get a placeholder object and run no analysis.
        if (util.isHtmlMediaTypeReturn()) {
            return new Object();
        } else if (parameters.get("edgeID") != null) {
            int faciilityID = (Integer) parameters.get("edgeID");
            return util.getTransportationAnalyst().burstAnalyseFromEdge((int[]) parameters.get("sourceNodeIDs"), faciilityID, util.getNetworkDataName(), FacilityAnalyst3DResourceBase.getCommonParameters(parameters));
        } else if (parameters.get("nodeID") != null) {
            int faciilityID = (Integer) parameters.get("nodeID");
            return util.getTransportationAnalyst().burstAnalyseFromNode((int[]) parameters.get("sourceNodeIDs"), faciilityID, util.getNetworkDataName(), FacilityAnalyst3DResourceBase.getCommonParameters(parameters));
        } else {
            throw new IllegalArgumentException("edgeID and nodeID cannot be null at the same time!");
        }
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // Adds to the parent's mappings so the common parameters stay typed.
        Map paramClazzMap = super.createArithParamClassMappings();
        paramClazzMap.put("sourceNodeIDs", int[].class);
        // Integer.TYPE is primitive int; runArithMetic casts the value back to Integer and unboxes
        // it.
        paramClazzMap.put("edgeID", Integer.TYPE);
        paramClazzMap.put("nodeID", Integer.TYPE);
        return paramClazzMap;
    }
}
