/*
 * Network analysis resource that finds paths through given nodes. Network data and parameters are
 * read through TransportationAnalystRESTUtil. The node list is parsed on its own and added to the
 * parameter map, and the path search is then run on the combined map.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class PathsResource extends NetworkAnalystResource {
	
	private TransportationAnalystRESTUtil restUtil = new TransportationAnalystRESTUtil(
			this); 
	

	public PathsResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected final Map<String, Object> getAttParamMap() 
	{
		return restUtil.getNetworkDataMap();
	}

	/**
	 * Only these two parameters are converted from the request; nodes are handled separately in
	 * runArithMetic.
	 */
	protected final Map<String, Class> createArithParamClassMappings() 
	{
		Map<String, Class> mappings = new HashMap<String, Class>();
		mappings.put("hasLeastEdgeCount", Boolean.class);
		mappings.put("parameter", TransportationAnalystParameter.class);
		return mappings;
	}

	@Override
	protected final Object runArithMetic(Map<String, Object> atrithParamMapping) 
	{
		// The nodes parameter is read as an int array. When it is missing, the string "path" is
		// returned instead of running the search.
		Object nodesRes = restUtil.getNodes("nodes",
				int[].class);
		
		if (nodesRes == null) {
			return "path";
		}

		// The parameter map from the caller is changed in place, so findPath sees the nodes next
		// to the converted parameters.
		atrithParamMapping.put("nodes", nodesRes);

		return restUtil.findPath(atrithParamMapping);
	}

}
