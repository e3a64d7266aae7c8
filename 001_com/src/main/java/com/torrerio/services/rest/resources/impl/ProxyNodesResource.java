/*
 * Read-only REST resource answering GET and HEAD with the reverse-proxy node infos held in the
 * server configuration; the getter is final so subclasses cannot change what is served.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 反向代理节点相关资源类
 */
public class ProxyNodesResource extends ManagerResourceBase {
	public ProxyNodesResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
	}

	@Override
	public final Object getResourceContent() {
		return util.getConfiguration().getProxyNodeInfos();
	}
}
