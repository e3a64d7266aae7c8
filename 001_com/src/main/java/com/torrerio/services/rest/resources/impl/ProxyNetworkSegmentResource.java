/*
 * Exposes the reverse-proxy network segment configuration over REST: GET and HEAD read it from the
 * server configuration, and PUT turns the request body into a ProxyNetworkSegmentConfig and
 * applies it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProxyNetworkSegmentConfig;
import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 反向代理网段配置信息资源类
 */

public class ProxyNetworkSegmentResource extends ManagerResourceBase {
	public ProxyNetworkSegmentResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
	}

	@Override
	public Object getResourceContent() {
		return util.getServerConfiguration().getProxyNetworkSegmentConfig();
	}

	@Override
	public void update(Object object) {
		// The cast relies on the entity having been built by getRequestEntityObject as a
		// ProxyNetworkSegmentConfig.
		ProxyNetworkSegmentConfig proxyNetworkSegmentConfig = (ProxyNetworkSegmentConfig)object;
		// The new config is stored in the configuration first, then handed to the running segment
		// manager, so both hold the same config object.
		util.getConfiguration().updateProxyNetworkSegmentConfig(proxyNetworkSegmentConfig);
		util.getServer().getProxyNetworkSegmentManager().updateProxyNetworkSegmentConfig(proxyNetworkSegmentConfig);
	}

	@Override
	public Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, ProxyNetworkSegmentConfig.class);
	}

	public void checkRequestEntityObjectValid(Object object) {
		if(object == null) {
			// A missing body is rejected as 400 Bad Request with the message key
			// requestEntity.null.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,"requestEntity.null");
		}
	}
}
