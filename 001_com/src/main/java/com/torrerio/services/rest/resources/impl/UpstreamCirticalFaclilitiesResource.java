/*
 * Runs an upstream critical facility search on the facility network. runArithMetic reads
 * sourceNodeIDs, then either an edge ID or a node ID, and calls the network component directly
 * with the network name and the common parameters. HTML requests get an empty placeholder object
 * and no analysis is run. The base FromEdge and FromNode hooks return null here.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.rest.resource.FacilityAnalyst3DRestResource;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 发生突发事件后在网络上查找受害区域
 */
public class UpstreamCirticalFaclilitiesResource extends FacilityAnalyst3DResourceBase {
    private static final String SOURCENODEIDS = "sourceNodeIDs";

    public UpstreamCirticalFaclilitiesResource(
            Context context, Request request, Response response) {
        super(context, request, response);

    }

    @SuppressWarnings("boxing")
    @Override
    protected Object runArithMetic(java.util.Map<String, Object> params) {
        // The HTML representation needs no result, so a bare Object is returned without validating
        // any parameters.
        if (util.isHtmlMediaTypeReturn()) {
            return new Object();
        } else {
            // The source IDs are required. When they are missing, IllegalArgumentException is
            // thrown with a localized message naming sourceNodeIDs.
            if (params.get("sourceNodeIDs") == null) {
                throw new IllegalArgumentException(resource
                        .getMessage(FacilityAnalyst3DRestResource.PARAM_NULL, new Object[]{"sourceNodeIDs"}));
            }
            int[] sourceIds = (int[]) params.get("sourceNodeIDs");
            // The edge ID is checked first, so when both IDs are given the edge search runs and
            // nodeID is ignored.
            if (params.get("edgeID") != null) {
                // The cast unboxes the Integer produced by the int mapping declared below.
                int nodeID = (int) params.get("edgeID");
                return util.getComponent().findCriticalFacilitiesUpFromEdge(util.getNetworkDataName(),
                        sourceIds, nodeID, this.getCommonParameters(params));

            } else if (params.get("nodeID") != null) {
                int nodeID = (int) params.get("nodeID");
                return util.getComponent().findCriticalFacilitiesUpFromNode(util.getNetworkDataName(),
                        sourceIds, nodeID, this.getCommonParameters(params));
            }
            // This is reached only when neither ID was supplied. The message names both
            // parameters.
            throw new IllegalArgumentException(
                    resource.getMessage(FacilityAnalyst3DRestResource.PARAM_BOTH_NULL, new Object[]{"edgeID", "nodeID"}));
        }

    }

    @Override
    public FacilityAnalyst3DResult FromEdge(String networkDataName, int sourceEdgeID, String weightName,
                                            Map<String, Object> params) {
        // no-op
        return null;
    }

    @Override
    public FacilityAnalyst3DResult FromNode(String networkDataName, int sourceNodeID, String weightName,
                                            Map<String, Object> params) {
        // no-op
        return null;
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> urlParams = super.createArithParamClassMappings();
        urlParams.put("sourceNodeIDs", int[].class);
        urlParams.put("edgeID", int.class);
        urlParams.put("nodeID", int.class);
        return urlParams;
    }
}
