/*
 * Supplies the downstream trace for 3D facility analysis. FromEdge and FromNode pass the network
 * data name, the start id, the weight name and the common parameters taken from the raw map to the
 * component's traceDownFromEdge or traceDownFromNode. The mapping override adds weightName as a
 * String and both ids as int to the base mappings.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TraceDownResultResource extends FacilityAnalyst3DResourceBase {
	public TraceDownResultResource(Context context, Request request, Response response) {
		super(context, request, response);

	}

	@Override
	public FacilityAnalyst3DResult FromEdge(String networkDataName, int edgeID, String weightName, Map<String, Object> parameters) {
		FacilityAnalyst3DResult result = util.getComponent().traceDownFromEdge(networkDataName, edgeID, weightName,
				getCommonParameters(parameters));
		return result;
	}

	@Override
	public FacilityAnalyst3DResult FromNode(String networkDataName, int nodeID, String weightName, Map<String, Object> parameters) {
		FacilityAnalyst3DResult result = util.getComponent().traceDownFromNode(networkDataName, nodeID, weightName,
				getCommonParameters(parameters));
		return result;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> args = super.createArithParamClassMappings();
		args.put("weightName", String.class);
		args.put("edgeID", int.class);
		args.put("nodeID", int.class);
		return args;
	}
}
