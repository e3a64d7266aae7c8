/*
 * Read-only resource, supporting GET and HEAD, whose content is always the constant string
 * "PreCacheIndex"; it reads no request parameters and holds no state.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class PrecacheTaskResource extends ManagerResourceBase {
	
	
	public PrecacheTaskResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		String[] supportedOperationsArray = { "GET", "HEAD" };
		this.setSupportedOperations(util
				.supportedOperations(supportedOperationsArray));
	}

	@Override
	public final Object getResourceContent() {
		return "PreCacheIndex";
	}
	
}
