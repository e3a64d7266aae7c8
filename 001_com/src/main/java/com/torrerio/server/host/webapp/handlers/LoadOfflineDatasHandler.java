/*
 * Forwards requests whose path starts with /offlinedata to a LoadOfflineDatasServlet that is
 * created once in init, and marks them handled.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.servlets.LoadOfflineDatasServlet;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadOfflineDatasHandler extends AbstractHandler {
	
	private LoadOfflineDatasServlet servlet = null;

	@Override
	public void init(FilterConfig filterConfig) {
		// Makes init idempotent, so repeated calls reuse the first servlet.
		if (servlet != null) {
			return;
		}
		servlet = new LoadOfflineDatasServlet();
		try {
			servlet.init(getServletConfig(filterConfig));
		} catch (ServletException e) {
			logger.warn(e.getMessage(), e.getCause());
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String requesPath = getPathInfo(request);
		String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
		// A case-sensitive prefix test, so a path such as "/offlinedataX" also matches.
		if (requesPath.startsWith("/offlinedata")) {
			WebAppRequestDispatcher webAppRequestDispatcher = new WebAppRequestDispatcher(baseUri + "/offlinedata/*", servlet);
			webAppRequestDispatcher.forward(request, response);
			super.setHandleFinished(request);
		}
	}
}
