/*
 * Serves the server's current services load as a read-only GET/HEAD resource, returning what the
 * server object reports and exposing it to templates through the content variable map.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 获取当前的服务负载信息
 */
public class ServicesLoadResource extends ManagerResourceBase {

	public ServicesLoadResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations("GET", "HEAD"));
	}
	
	@Override
	public Object getResourceContent() {
		return util.getServer().getServicesLoad();
	}
	
	@Override
	public Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}

}
