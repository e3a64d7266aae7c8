/*
 * Abstract base for network analysis result resources. URL and URL-attribute parameter checks
 * accept everything, the resource always exists, and template variables come from a
 * TransportationAnalystRESTUtil built on each call.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public abstract class NetworkAnalystResource extends CommonAlgorithmResultResource {

	public NetworkAnalystResource(Context context, Request request,
			Response response) {
		super(context, request, response);
	}

	@Override
	protected void checkUrlAttParamMapValid(Map urlAttParamMap) {

	}

	@Override
	public boolean isResourceExist() {
		return true;
	}

	@Override
	protected void checkUrlParamValid(Map params) {

	}
	
	@Override
	public Map getCustomVariableMap() {
		TransportationAnalystRESTUtil analystUtil = new TransportationAnalystRESTUtil(this);
		return analystUtil.getCustomVariableMap();
	}

}
