/*
 * Sends each HTTP request to a Restlet ServletAdapter and builds that adapter, in
 * createServletAdapter, around a RestApplication configured from the cluster REST context file and
 * the cluster resource list. The Cluster used is the first Cluster component registered in the
 * servlet's interface context. It is stored in the RestContext under the shared "cluster" key,
 * where the resource classes read it. On destroy the same lookup finds the cluster and destroys it
 * before the base servlet's own shutdown.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.rest.HttpBasicAuthorizer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.RestServlet;
import com.torrerio.services.rest.SecurityControl;
import com.torrerio.services.rest.StatusHandler;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;

/**
 * 集群中的REST接口相关的Servlet。
 */
public class ClusterServlet extends RestServlet {

	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager(
			"com.torrerio.services.cluster.rest");
	private static LocLogger locLogger = LogUtil.getLocLogger(ClusterServlet.class, resource);

	@Override
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Hands the request and response straight to the Restlet adapter, so all dispatching,
		// filtering and status handling happen inside the Restlet chain rather than here.
		getServletAdapter().service(req, resp);
	}

	@Override
	public void destroy() {
		// The cluster is destroyed first, while the base servlet has not yet run its own shutdown.
		destroyCluster();
		super.destroy();
	}

	@Override
	protected ServletAdapter createServletAdapter(HttpServletRequest servletRequest) {
		String contextPath = servletRequest.getContextPath();
		String servletPath = servletRequest.getServletPath();
		// For example, context path "/app" and servlet path "/cluster" give "/app/cluster", which
		// later becomes the REST config root path.
		String rootPath = contextPath + servletPath;

		// Sets the thread's current Restlet context before the adapter and application are
		// constructed.
		Context.setCurrent(new Context("REST"));
		try {
			ServletAdapter servletAdapter = new ServletAdapter(getServletContext());
			servletAdapter.setNext(createRestApplication(rootPath, "config/rest/ClusterContext.xml"));
			return servletAdapter;
		} catch (Exception ex) {
			// Any construction failure is logged as a warning and rethrown as HTTP 500 carrying
			// the original message and cause.
			String loggerMessage = Tool.getExceptionMsg("error", ex);
			locLogger.warn(loggerMessage);
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, ex.getMessage(), ex);			
		}
	}

	/**
	 * Returns the first Cluster component, or null when the list is null or empty; the context
	 * must be non-null because it is dereferenced directly.
	 */
	private Cluster getCluster(InterfaceContext interfaceContext) {
		List clusterComponents = interfaceContext.getComponents(Cluster.class);
		if (clusterComponents != null && clusterComponents.size() > 0) {
			return (Cluster) clusterComponents.get(0);
		}
		return null;
	}

	private void destroyCluster() {
		InterfaceContext interfaceContext = this.getInterfaceContext();
		Cluster cluster = getCluster(interfaceContext);
		if (cluster != null) {
			cluster.destroy();
		}
	}

	private Restlet createRestApplication(String rootPath, String interfaceContextPath) {
		Cluster cluster = null;
		InterfaceContext interfaceContext = this.getInterfaceContext();
		if (interfaceContext != null) {
			cluster = getCluster(interfaceContext);
		}
		
		List componentList = new ArrayList();
		// The cluster may be null here and is still added and stored; the resources check for null
		// and then return null, false or an empty result.
		componentList.add(cluster);
		RestContext restContext = new RestContext(interfaceContextPath, componentList);
		restContext.put(Constants.cluserKey, cluster);

		List resourceFinders = new ArrayList();
		// Resource definitions for this application come from the clusterResources.xml finder.
		resourceFinders.add(new DefaultResourceFinder("resource/rest/clusterResources.xml", false));

		restContext.setResourceManager(new com.torrerio.services.rest.ResourceManager(resourceFinders));

		RestConfig restConfig = restContext.getRestConfig();
		// The root path is applied only when a config was loaded.
		if(rootPath != null && restConfig != null) {
		   restConfig.setRootPath(rootPath);
		}

		RestApplication restApplication = new RestApplication(restContext);
		// Security stays off unless the config enables it; then a filter with an HTTP Basic
		// verifier is added to the application.
		boolean isSecurityControlEnable = false;
		if (restConfig != null) {
			isSecurityControlEnable = restConfig.isSecurityControlEnable();
		}
		if (isSecurityControlEnable) {			
			SecurityControl securityControl = new SecurityControl(new Context());
			securityControl.addVerifier(new HttpBasicAuthorizer());
			restApplication.addFilter(securityControl);
		}
		restApplication.setStatusService(new StatusHandler(restContext));
		return restApplication;
	}

}
