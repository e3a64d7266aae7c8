/*
 * Queryable-flag resource for temporary layers. It limits the accepted HTTP methods to GET, PUT
 * and HEAD, and it loads layers and resolves the layers path through TempLayerRESTUtil.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TempLayerQueryableResource extends LayerQueryableResource {

	public TempLayerQueryableResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Replaces whatever operations the parent registered, so only these three methods remain
		// listed.
		List supportedMethods = new ArrayList();
		supportedMethods.add("GET");
		supportedMethods.add("PUT");
		supportedMethods.add("HEAD");
		this.setSupportedOperations(supportedMethods);
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		// The body (or the "queryable" URL attribute) read as a boolean, as the visible resource does.
		return TempLayerRESTUtil.getBooleanParameter(this, "queryable");
	}

	@Override
	protected void initLayers() {
		TempLayerRESTUtil.loadTempLayers(this);
	}
	
	@Override
	protected String getLayersPath() {
		return TempLayerRESTUtil.resolveLayersPath(this);
	}
}
