/*
 * Read-only Restlet resource limited to GET and HEAD; it always reports that it exists and answers
 * every request with the same constant content, 4.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 定制代码位置，支持get,head请求
 */
public class HomeCustomizeResource extends IportalResourceBase {
	public HomeCustomizeResource(Context context, Request request, Response response) {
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
