/*
 * Computes a weight matrix for a transportation network through Restlet. The shared utility
 * supplies the network attribute map and does the computation.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class WeightMatrixResource extends NetworkAnalystResource{

	private TransportationAnalystRESTUtil restUtil = new TransportationAnalystRESTUtil(this);

	public WeightMatrixResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected final Map<String, Object> getAttParamMap() {
		return this.restUtil.getNetworkDataMap();
	}

	/**
	 * This maps the request key "parameter" to TransportationAnalystParameter so that entry is
	 * parsed into that type.
	 */
	protected final Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> mapping = new HashMap<String, Class>();
		mapping.put("parameter", TransportationAnalystParameter.class);
		return mapping;
	}

	@Override
	protected final Object runArithMetic(Map<String, Object> atrithParamMapping) {
		// Node IDs are read from the request as an int array under the "nodes" key.
		Object obj =  this.restUtil.getNodes("nodes", int[].class);
		if(obj == null){
			// With no nodes, the plain string "weightmatrix" is returned in place of a computed
			// result.
			return "weightmatrix";
		}else{
			// This writes into the caller's map, so "nodes" sits beside the parsed parameter when
			// findWeightMatrix reads it.
			atrithParamMapping.put("nodes", obj);
			return this.restUtil.findWeightMatrix(atrithParamMapping);
		}
		
	}

}
