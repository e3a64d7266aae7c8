/*
 * Serves requests for the context root. init creates one IndexJaxrsServletForJersey and
 * initializes it from a servlet config built from the filter configuration. handle forwards
 * matching root requests to that servlet through a WebAppRequestDispatcher, then marks the request
 * finished through the base class. Requests for any other path return without action.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.host.webapp.IndexJaxrsServletForJersey;
import com.torrerio.server.host.webapp.WebAppRequestDispatcher;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 路径为 <context>/ 的 handler
 * 
 * 
 */
public class IndexHandler extends AbstractHandler {

	/**
	 * Created by the first successful pass through init and reused for every forwarded root
	 * request.
	 */
	private IndexJaxrsServletForJersey indexServlet;
	private ChineseSpelling spelling = ChineseSpelling.getInstance();
	private Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = loggerFactory
			.getLocLogger(IndexHandler.class);
	private FilterConfig filterConfig = null;

	@Override
	public void init(FilterConfig config) {
		filterConfig = config;

		// Repeated init calls keep the servlet already created, though filterConfig above is still
		// replaced.
		if (indexServlet != null) {
			return;
		}
		indexServlet = new IndexJaxrsServletForJersey();
		try {
			indexServlet.init(getServletConfig(config));
		} catch (ServletException e) {
			// The failure is only logged; indexServlet stays assigned, so a later init call
			// returns early instead of retrying.
			logger.warn(e.getMessage(), e);
			return;
		}
	}

	

	@Override
	public void handle(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String path = getPathInfo(req);
		// Case-insensitive match on a bare "/" or on the context path plus "/", e.g. "/app/" when
		// the context path is "/app".
		if (path.equalsIgnoreCase("/")
				|| path.equalsIgnoreCase(req.getContextPath() + "/")) {
			StringBuffer url = new StringBuffer();
			url.append("/");
			String indexPath = url.toString();
			// The dispatcher strips the trailing "/", so "/" becomes an empty servlet path for the
			// forwarded request.
			WebAppRequestDispatcher forwardingDispatcher = new WebAppRequestDispatcher(
					indexPath, indexServlet);
			forwardingDispatcher.forward(req, res);
			super.setHandleFinished(req);
		}
	}
	
}
