/*
 * Servlet filter that rejects requests whose Host header is not in a comma-separated
 * "allowedHosts" init parameter. init builds the set once, and doFilter checks each request
 * through isAllowedHost. A request with a missing or empty Host header, or any request when no
 * list is configured, continues down the chain; any other request gets a 403 status and a short
 * text body.
 */
package com.torrerio.server.host.webapp.filters;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 校验请求的Host头，拒绝不在允许列表中的主机
 */
public class HostHeaderAttackFilter implements Filter {
	/**
	 * Stays null when the parameter is blank, and isAllowedHost then accepts every host.
	 */
	private Set<String> allowedHosts = null;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String allowedHostClaues = filterConfig.getInitParameter("allowedHosts");
		if (StringUtils.isNotBlank(allowedHostClaues)) {
			// Entries are stored exactly as split, spaces included, and are matched
			// case-sensitively.
			String[] hosts = allowedHostClaues.split(",");
			allowedHosts = new HashSet<>();
			for (String host : hosts) {
				allowedHosts.add(host);
			}
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		// The value can carry a port, as in "example.com:8080", so the list needs that same form.
		String hostHeader = httpServletRequest.getHeader("host");
		if (StringUtils.isEmpty(hostHeader) || isAllowedHost(hostHeader)) {
			chain.doFilter(request, response);
		} else {
			response.getWriter().print("Host header of request is denied.");
			httpServletResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.flushBuffer();
		}
	}

	private boolean isAllowedHost(String host) {
		return allowedHosts == null || allowedHosts.contains(host);
	}

	@Override
	public void destroy() {

	}
}
