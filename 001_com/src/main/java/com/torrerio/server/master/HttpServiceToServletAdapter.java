/*
 * Exposes an HttpService as a javax Servlet. Each service call narrows the generic request and
 * response to their HTTP types and hands them to the service set through setHttpService. The
 * lifecycle methods do nothing, and no config is kept.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.torrerio.server.api.HttpService;
import com.torrerio.services.util.ClassUtils;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HttpService转换成servlet的适配器类.
 */
public class HttpServiceToServletAdapter implements Servlet {
	/** {@inheritDoc} */
	@Override
	public void destroy() {

	}

	/** {@inheritDoc} */
	@Override
	public ServletConfig getServletConfig() {
		return null;// NOSONAR
	}

	/** {@inheritDoc} */
	@Override
	public String getServletInfo() {
		return null;// NOSONAR
	}

	/** {@inheritDoc} */
	@Override
	public void init(ServletConfig config) throws ServletException {

	}

	/** {@inheritDoc} */
	@Override
	public void service(ServletRequest servletRequest, ServletResponse servletResponse) throws ServletException,
			IOException {
		// If either narrowing yields null, checkNotNull throws NullPointerException before the
		// service runs.
		HttpServletRequest request = ClassUtils.tryCast(servletRequest, HttpServletRequest.class);
		HttpServletResponse response = ClassUtils.tryCast(servletResponse, HttpServletResponse.class);
		Preconditions.checkNotNull(request);
		Preconditions.checkNotNull(response);
		// setHttpService must have been called first, since the field starts null.
		service.service(request, response);
	}

	/**
	 * Replaces the target for all later requests.
	 */
	public void setHttpService(HttpService service) {
		this.service = service;
	}

	private HttpService service;
}
