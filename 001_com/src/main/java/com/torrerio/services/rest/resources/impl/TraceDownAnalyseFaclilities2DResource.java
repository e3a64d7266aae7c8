/*
 * Runs a downstream trace on a 2D facility network. The trace starts from a node or an edge taken
 * from the request parameters and uses the transportation analyst with the service's network data
 * name. The mapping override adds the types of the start ids and the weight name to the base
 * parameter mappings.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TraceDownAnalyseFaclilities2DResource extends FacilityAnalyst2DResourceBase {

	public TraceDownAnalyseFaclilities2DResource(Context context,
			Request request, Response response) {
		super(context, request, response);

	}

	@Override
	protected Object runArithMetic(Map<String, Object> parameters) {
		Object res = null;
		// For an HTML response only a placeholder object is returned, and no trace runs.
		if(util.isHtmlMediaTypeReturn()){
			return new Object();
		}
		// nodeID takes precedence when both ids are given. With neither, an
		// IllegalArgumentException with a localized message is thrown. The id is read back through
		// an Integer cast, matching the int type declared in the mappings below.
		if (parameters.get("nodeID") != null) {
			int nodeID = (Integer) parameters.get("nodeID");
			res = util.getTransportationAnalyst().traceDownFromNode(nodeID, util.getNetworkDataName(), FacilityAnalyst3DResourceBase.getCommonParameters(parameters));
		} else if (parameters.get("edgeID") != null) {
			int edgeID = (Integer) parameters.get("edgeID");
			res = util.getTransportationAnalyst().traceDownFromEdge(edgeID, util.getNetworkDataName(), FacilityAnalyst3DResourceBase.getCommonParameters(parameters));
		} else {
			String error=this.message.getMessage("FacilityAnalyst2DResourceBase.edgeIDAndNodeID.null");
			throw new IllegalArgumentException(error);
		}
		return res;
	}

	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		// Extends the base mappings: edgeID and nodeID are declared as int and weightName as
		// String.
		Map<String, Class> args = super.createArithParamClassMappings();
		args.put("edgeID", int.class);
		args.put("nodeID", int.class);
		args.put("weightName", String.class);
		return args;
	}
}
