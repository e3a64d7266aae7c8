/*
 * Accepts only GET and HEAD, always reports that it exists, and gives the constant 4 as content no
 * matter what the request contains.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class IportalDatasResource extends IportalResourceBase {
	public IportalDatasResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "HEAD"));
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getResourceContent() {

		return 4;
	}
}
