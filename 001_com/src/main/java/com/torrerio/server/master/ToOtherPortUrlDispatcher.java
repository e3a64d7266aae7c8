/*
 * Rewrites an incoming request into a URL on the loopback address at a configurable port, 8090 by
 * default. It keeps the request path and query string, then encodes the whole URL as UTF-8 through
 * Tool.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.ServiceUrlDispatcher;
import com.torrerio.services.util.Tool;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class ToOtherPortUrlDispatcher implements ServiceUrlDispatcher {
	public int destPort = 8090;

	@Override
	public String dispatch(HttpServletRequest request) {
		String url = new StringBuilder("http://127.0.0.1:").append(this.destPort).append(request.getRequestURI())
				.toString();
		return buildEncodedUrl(url, request.getQueryString());
	}

	public void setDestPort(int port) {
		this.destPort = port;
	}

	private String buildEncodedUrl(String url, String queryString) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		// A null or empty query string adds no '?'.
		if (!StringUtils.isEmpty(queryString)) {
			sb.append("?");
			sb.append(queryString);
		}
		return Tool.encodeURLWithUTF8(sb.toString());
	}
}
