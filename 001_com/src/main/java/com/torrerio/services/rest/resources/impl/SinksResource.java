/*
 * Finds sinks in a 3D facility network, starting from a given edge or node. It passes the network
 * name, the edge or node ID, the weight name and the common parameters built from the request map
 * to the component's findSinkFromEdge or findSinkFromNode. The parameter class map declares
 * weightName as String and edgeID and nodeID as int.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 从指定弧段或结点出发查找汇点
 */
public class SinksResource extends FacilityAnalyst3DResourceBase {

	public SinksResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public FacilityAnalyst3DResult FromEdge(String networkDataName, int edgeID,
											String weightName, Map<String, Object> params) {
		return this.util.getComponent().findSinkFromEdge(networkDataName, edgeID, weightName, getCommonParameters(params));
	}

	@Override
	public FacilityAnalyst3DResult FromNode(String networkDataName, int nodeID,
											String weightName, Map<String, Object> params) {
		return this.util.getComponent().findSinkFromNode(networkDataName, nodeID, weightName, getCommonParameters(params));
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// The base mappings are kept and extended. put replaces any base entry that has the same
		// key.
		Map<String, Class> paramClassMappings = super.createArithParamClassMappings();
		paramClassMappings.put("weightName", String.class);
		paramClassMappings.put("edgeID", int.class);
		paramClassMappings.put("nodeID", int.class);
		return paramClassMappings;
	}
}
