/*
 * Routes web requests whose path begins with /publisher to a JAX-RS servlet and connects the
 * publishing manager to the server configuration. init does its work only once per handler: it
 * creates the servlet, reads the ServerConfiguration stored in the servlet context and passes it
 * to the PublisherManager singleton. It then initializes the servlet and attaches an interface
 * context.
 */
package com.torrerio.iserver.service.remotepublish.web.handlers;

import com.torrerio.iserver.service.remotepublish.util.PublisherManager;
import com.torrerio.iserver.service.remotepublish.web.rest.PublisherJaxrsServletForJersey;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.InterfaceContext;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PublisherHandler extends AbstractHandler {

	public PublisherHandler(List<AbstractHandler> handlers) {
		super(handlers);
	}

	private PublisherJaxrsServletForJersey jaxrsServlet;
	private ServerConfiguration serverConfiguration;

	public ServerConfiguration getServerConfiguration() {
		return serverConfiguration;
	}

	public PublisherHandler() {
	}

	@Override
	public void init(FilterConfig filterConfig) {
		// A servlet set earlier, through setIcloudServlet or a previous init, makes this return at
		// once, which also skips handing the configuration to PublisherManager.
		if (this.jaxrsServlet != null) {
			return;
		}

		jaxrsServlet = new PublisherJaxrsServletForJersey();

        //配置信息
        serverConfiguration = (ServerConfiguration)filterConfig.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration.nosecurity");
        PublisherManager.getInstance().setServerConfiguration(serverConfiguration);

		try {
			jaxrsServlet.init(getServletConfig(filterConfig));
			InnerInterfaceContext context = new InnerInterfaceContext();
			jaxrsServlet.setInterfaceContext(context);
		} catch (ServletException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Supplies no components or configuration: both lookups return null.
	 */
	private static class InnerInterfaceContext implements InterfaceContext {
		@Override
		public <T> List<T> getComponents(Class<T> aClass) {
			return null;
		}

		@Override
		public <T> T getConfig(Class<T> aClass) {
			return null;
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Requests outside /publisher are left untouched and not marked finished.
		if (getPathInfo(request).startsWith("/publisher")) {
			new WebAppRequestDispatcher("/publisher", jaxrsServlet).forward(
					request, response);
			setHandleFinished(request);
		}
	}

	public void setIcloudServlet(PublisherJaxrsServletForJersey icloudServlet) {
		this.jaxrsServlet = icloudServlet;
	}

}
