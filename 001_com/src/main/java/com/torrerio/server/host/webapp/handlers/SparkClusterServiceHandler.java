/*
 * Routes Spark info REST requests for a servlet filter chain. init reads the shared Config and
 * ServerConfiguration from the servlet context. It builds a SparkServerManager through a
 * replaceable factory, stores that manager back in the context, and wraps it in an info service.
 * handle forwards matching requests to that service. destroy disposes the manager and then the
 * service. init therefore has to run before handle or destroy.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.DefaultSparkServerManager;
import com.torrerio.services.cluster.api.SparkInfoService;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.cluster.resource.ClusterRESTResource;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class SparkClusterServiceHandler extends AbstractHandler {

	/**
	 * Base name of the message bundle that the localized logger below uses to resolve message
	 * keys.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.cluster.rest");
	private static LocLogger logger = LogUtil.getLocLogger(SparkClusterServiceHandler.class, resourceManager);

	private ServerConfiguration serverConfiguration;
    private SparkServerManager sparkServerManager;
    private SparkInfoService sparkInfoService;

    /**
     * Default factory, which builds a DefaultSparkServerManager. init reads it exactly once, so a
     * replacement only takes effect if it is set before init runs.
     */
    protected SparkServerManagerFactory sparkServerManagerFactory = new SparkServerManagerFactory() {
        @Override
        public SparkServerManager newDefaultSparkServerManager(ConfigWriter configWriter, SparkServerSetting sparkJobSetting) {
            return new DefaultSparkServerManager(configWriter, sparkJobSetting);
        }
    };

    protected void setSparkServerManagerFactory(SparkServerManagerFactory sparkServerManagerFactory) {
        this.sparkServerManagerFactory = sparkServerManagerFactory;
    }

    public ServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    /**
     * A missing or wrong-typed "com.torrerio.serverconfig" attribute is tolerated: the manager
     * then gets a null writer and a null setting.
     */
    public void init(FilterConfig filterConfig) {
        Object oConfig = filterConfig.getServletContext().getAttribute("com.torrerio.serverconfig");
        Config config = null;
        if (oConfig instanceof Config) {
            config = (Config) oConfig;
        }

        // If this attribute is absent or of another type, serverConfiguration keeps its prior
        // value, which is null on a fresh handler, and getServerConfiguration returns that.
        Object obj = filterConfig.getServletContext().getAttribute("com.torrerio.server.ServerConfiguration");
        if (obj instanceof ServerConfiguration) {
            serverConfiguration = (ServerConfiguration) obj;
        }

        SparkServerSetting sparkJobSetting = config != null ? config.getSparkServerSetting() : null;
        ConfigWriter configWriter = getConfigWriter(config);
        ServletConfig servletConfig = this.getServletConfig(filterConfig);
        // The writer and setting passed here are both null when no Config was found, so the
        // manager must cope with null inputs.
        sparkServerManager = this.sparkServerManagerFactory.newDefaultSparkServerManager(configWriter, sparkJobSetting);
        // Publishing the manager under its interface's name lets other code in the same servlet
        // context look it up by that key.
        filterConfig.getServletContext().setAttribute("com.torrerio.services.cluster.api.SparkServerManager", sparkServerManager);
        sparkInfoService = createSparkInfoService(sparkServerManager, servletConfig);
    }

    /**
     * Returns null instead of propagating the error when the service's init throws
     * ServletException, and logs a localized warning.
     */
    private SparkInfoService createSparkInfoService(SparkServerManager sparkServerManager, ServletConfig servletConfig) {
        DefaultSparkInfoService sparkInfoService = new DefaultSparkInfoService(sparkServerManager, servletConfig);
        try {
            sparkInfoService.init();
        } catch (ServletException e) {
            sparkInfoService = null;
            logger.warn(resourceManager.getMessage(ClusterRESTResource.SPARKINFO_SERVICE_INIT_FAILED));
        }
        return sparkInfoService;
    }

    /**
     * The path is matched by substring, so "/app/sparkinfo/rest/jobs" matches and "/app/sparkinfo"
     * does not. A request is marked finished only when the service returns true.
     */
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean result = false;
        if (!result) {
            String path = getPathInfo(request);
            if (path.contains("/sparkinfo/rest")) { // sparkinfo service
                result = sparkInfoService.service(request, response);
            }
        }
        if (result) {
            setHandleFinished(request);
        }

    }

    @Override
    public void destroy() {
        // The base class cleans up first, then the manager, then the info service.
        super.destroy();
        sparkServerManager.dispose();
        sparkInfoService.dispose();
    }

    /**
     * A null Config yields a null writer. The method is protected so that subclasses can supply a
     * different writer.
     */
    protected ConfigWriter getConfigWriter(Config config) {
        return config != null ? config.getWriter() : null;
    }

    protected JaxrsServletForJersey newServlet() {
        return new JaxrsServletForJersey();
    }

    /**
     * Package-private accessors let code in the same package read or swap the info service after
     * init.
     */
    SparkInfoService getSparkInfoService() {
        return sparkInfoService;
    }

    void setSparkInfoService(SparkInfoService sparkInfoService) {
        this.sparkInfoService = sparkInfoService;
    }

    /**
     * A factory seam that lets init obtain its manager without being tied to
     * DefaultSparkServerManager.
     */
    interface SparkServerManagerFactory {
        SparkServerManager newDefaultSparkServerManager(ConfigWriter configWriter, SparkServerSetting sparkServersetting);
    }
}
