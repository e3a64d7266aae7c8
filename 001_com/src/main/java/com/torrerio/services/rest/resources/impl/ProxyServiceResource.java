/*
 * Read-only REST resource answering GET and HEAD with the reverse-proxy service infos held in the
 * server configuration; the getter is final so subclasses cannot change what is served.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 反向代理服务资源类
 */
public class ProxyServiceResource extends ManagerResourceBase {
	public ProxyServiceResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
	}

	@Override
	public final Object getResourceContent() {
		return util.getConfiguration().getProxyServiceInfos();
	}
}
