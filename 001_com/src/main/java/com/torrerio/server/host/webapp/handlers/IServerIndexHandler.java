/*
 * Serves the index page by forwarding requests for the root path to an IndexJaxrsServletForJersey
 * that is created once in init; other paths pass through unhandled.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.IndexJaxrsServletForJersey;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class IServerIndexHandler extends AbstractHandler {
    private IndexJaxrsServletForJersey indexServlet;
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(IServerIndexHandler.class, resourceManager);
	@Override
	public void init(FilterConfig filterConfig) {
		// Makes init idempotent, so repeated calls reuse the first servlet.
		if (indexServlet!=null){
			return;
        }
		indexServlet = new IndexJaxrsServletForJersey();
		try {
			// An init failure is only logged, and the servlet instance stays assigned.
			indexServlet.init(getServletConfig(filterConfig));
		} catch (ServletException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String pathInfo = getPathInfo(request);
		// Matches the path "/" or the context path plus "/", for example "/app/" when the context
		// path is "/app"; the comparison ignores case.
		if (pathInfo.equalsIgnoreCase("/") || pathInfo.equalsIgnoreCase(request.getContextPath()+"/")) {
			StringBuffer requestPath = new StringBuffer();
			requestPath.append("/");
			// The servlet is always dispatched with the service path "/".
			String servicePath = requestPath.toString();
			WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(servicePath, indexServlet);
			dispatcher.forward(request, response);
			// The request is marked finished only when it was forwarded, so other paths stay open
			// for later handlers.
			super.setHandleFinished(request);
		}
	}
}
