/*
 * Serves the geometry service root: it reports that the resource exists and returns a newly built
 * ArcGISGeometryServerInfo, reading no request parameters.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryServerInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ArcGISGeometryServerResource extends ArcGISServiceResourceBase {
	public ArcGISGeometryServerResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public boolean isResourceExist() {
		return true;
	}
	
	@Override
	public Object getResourceContent() {
		return new ArcGISGeometryServerInfo();
	}
}
