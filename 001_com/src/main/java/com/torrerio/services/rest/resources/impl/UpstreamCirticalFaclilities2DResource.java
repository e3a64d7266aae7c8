/*
 * Runs the two-dimensional upstream critical facility search. It adds the sourceNodeIDs, edgeID
 * and nodeID URL parameters to the base mappings. It supplies edge and node variants that forward
 * the source IDs, the start element ID and the network name to the transportation analyst. Common
 * options are extracted from the request with FacilityAnalyst3DResourceBase.getCommonParameters.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 发生突发事件后在网络上查找受害区域的二维资源
 */
public class UpstreamCirticalFaclilities2DResource extends CirticalFaclilities2DResourceBase {

    public UpstreamCirticalFaclilities2DResource(Context context, Request request, Response response) {
        super(context, request, response);

    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // Starts from the parent's mappings so the shared parameters keep their types. It then
        // declares the source IDs as an int array and the edge and node IDs as single ints.
        Map<String, Class> urlParams = super.createArithParamClassMappings();
        urlParams.put("sourceNodeIDs", int[].class);
        urlParams.put("edgeID", int.class);
        urlParams.put("nodeID", int.class);
        return urlParams;
    }

    @Override
    protected FacilityAnalyst2DResult fromEdge(int[] sourceIds, int svalue, String networkDataName, java.util.Map<String, Object> params) {

        return util.getTransportationAnalyst().findCriticalFacilitiesUpFromEdge(sourceIds, svalue, networkDataName, FacilityAnalyst3DResourceBase.getCommonParameters(params));
    }

    @Override
    protected FacilityAnalyst2DResult fromNode(int[] sourceIds, int svalue, String networkDataName, java.util.Map<String, Object> params) {

        return util.getTransportationAnalyst().findCriticalFacilitiesUpFromNode(sourceIds, svalue, networkDataName, FacilityAnalyst3DResourceBase.getCommonParameters(params));
    }

}
