package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * <p>
 * 三维缓存访问密钥。<br>
 * </p>
 * <ul>
 * <li>GET：返回三维缓存的访问密钥（首次访问时生成）</li>
 * <li>HEAD：查询是否存在该资源</li>
 * </ul>
 */
public class RealspaceCacheKeyResource extends ManagerResourceBase {

	public RealspaceCacheKeyResource(Context context, Request request, Response response) {
		super(context, request, response);
		// Only GET and HEAD are listed, so the key can be read here but not set or removed.
		setSupportedOperations(util.supportedOperations("GET", "HEAD"));
	}

	@Override
	public final Object getResourceContent() {
		// final, so a subclass cannot hand out a different key.
		return util.getRealspaceCacheAccessKey();
	}
}
