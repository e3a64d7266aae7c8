/*
 * Runs downstream critical-facility searches on a 2D network, starting from either an edge or a
 * node. It adds the source node IDs and the edge and node IDs, with their types, to the inherited
 * parameter mappings. Each of its two hooks passes those values and the network data name to the
 * transportation analyst. The remaining parameters are first reduced through the static
 * getCommonParameters helper of FacilityAnalyst3DResourceBase.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 二维的、向下游搜索设施点的网络分析资源
 */
public class DownstreamCirticalFaclilities2DResource extends CirticalFaclilities2DResourceBase {

	/**
	 * 
	 * @param context ctx
	 * @param request req
	 * @param response rsp
	 */
	public DownstreamCirticalFaclilities2DResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// Extends the parent's name-to-type map rather than replacing it, so inherited parameters
		// still decode; sourceNodeIDs decodes as an int array and the two IDs as single ints.
		Map<String, Class> map = super.createArithParamClassMappings();
		map.put("sourceNodeIDs", int[].class);
		map.put("edgeID", int.class);
		map.put("nodeID", int.class);
		return map;
	}

	@Override
	protected FacilityAnalyst2DResult fromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName,
			Map<String, Object> parameters) {
		return util.getTransportationAnalyst().findCriticalFacilitiesDownFromEdge(sourceNodeIDs, edgeID, networkDataName,
				FacilityAnalyst3DResourceBase.getCommonParameters(parameters));
	}

	@Override
	protected FacilityAnalyst2DResult fromNode(int[] sourceNodeIDs, int nodeID, String networkDataName,
			Map<String, Object> parameters) {
		return util.getTransportationAnalyst().findCriticalFacilitiesDownFromNode(sourceNodeIDs, nodeID, networkDataName,
				FacilityAnalyst3DResourceBase.getCommonParameters(parameters));
	}

}
