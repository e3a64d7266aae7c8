/*
 * Restlet resource that accepts only GET and HEAD, always reports that it exists, and returns the
 * fixed value 4 as its content whatever the request holds.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * Portal 提供的默认地图资源
 */
public class BuildinMapResource extends IportalResourceBase {

	public BuildinMapResource(Context context, Request request, Response response) {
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
