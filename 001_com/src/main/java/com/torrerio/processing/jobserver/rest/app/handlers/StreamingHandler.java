/*
 * Servlet handler that sets up the streaming service server when the web application starts. At
 * init it reads the server Config and the ServerConfiguration from servlet-context attributes and
 * chooses the Spark setting. It then builds a StreamingServiceServerImpl and publishes it back
 * into the context. When a SparkServerManager is present in the context, the new server is
 * registered as that manager's setting-update listener, so later Spark setting changes reach it.
 * destroy relies on the server built in init and shuts it down after the base handler's cleanup.
 */
package com.torrerio.processing.jobserver.rest.app.handlers;

import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.streaming.StreamingServiceServerImpl;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流服务处理器
 */
public class StreamingHandler extends AbstractHandler {

    /**
     * Servlet-context attribute key under which init expects a ServerConfiguration; an absent
     * value or one of another type leaves serverConfiguration null.
     */
    public static final String SERVER_CONFIGURATION = "com.torrerio.server.ServerConfiguration";
    private ServerConfiguration serverConfiguration;
    private StreamingServiceServer streamingServer;
    private SparkServerManager sparkServerManager;

    public ServerConfiguration getServerConfiguration() {
        return serverConfiguration;
    }

    /**
     * Precedence example: if the Config holds setting S1 and a manager is found with setting S2,
     * the server gets S2. With no manager it gets S1. With neither a Config nor a manager it gets
     * null.
     */
    public void init(FilterConfig config) {
        // An attribute that is missing or not a Config yields null instead of a
        // ClassCastException, and the Spark setting taken from it is then also null.
        Object objKey = config.getServletContext().getAttribute("com.torrerio.serverconfig");
        Config serverConfig = objKey instanceof Config ? (Config) objKey : null;

        objKey = config.getServletContext().getAttribute(SERVER_CONFIGURATION);
        if (objKey instanceof ServerConfiguration) {
            serverConfiguration = (ServerConfiguration) objKey;
        }
        SparkServerSetting sparkServerSetting = serverConfig != null ? serverConfig.getSparkServerSetting() : null;

        SparkServerManager manager = findSparkServerManager(config);
        // When a manager is found, its current setting takes precedence over the one from the
        // config.
        sparkServerSetting = manager == null ? sparkServerSetting : manager.getSparkServerSetting();

        streamingServer = new StreamingServiceServerImpl(sparkServerSetting, manager);
        // Storing the instance under this key makes the same server object reachable by anything
        // else that shares this servlet context.
        config.getServletContext().setAttribute("com.torrerio.processing.jobserver.StreamingServiceServer", streamingServer);
        // If no SparkServerManager attribute was found, manager is null and no listener is
        // registered.
        if (manager != null) {
            manager.addSparkSettingUpdateListener(streamingServer);
        }
    }

    /**
     * Returns null when the attribute is absent or holds some other type, which init treats as
     * running without a manager.
     */
    private SparkServerManager findSparkServerManager(FilterConfig config) {
        Object sparkServerManagerAttr = config.getServletContext()
                .getAttribute("com.torrerio.services.cluster.api.SparkServerManager");
        return sparkServerManagerAttr instanceof SparkServerManager ? (SparkServerManager) sparkServerManagerAttr : null;
    }

    /**
     * Only an XMLConfigImpl yields a writer; any other Config, including null, gives null.
     */
    protected ConfigWriter getConfigWriter(Config serverConfig) {
        return serverConfig instanceof XMLConfigImpl ? ((XMLConfigImpl) serverConfig).getWriter() : null;
    }

    public void handle(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // empty
    }

    protected JaxrsServletForJersey newServlet() {
        return new JaxrsServletForJersey();
    }

    @Override
    public void destroy() {
        // The base handler is cleaned up first, then the streaming server built in init.
        super.destroy();
        streamingServer.destroy();
        if (sparkServerManager != null) {
            sparkServerManager.dispose();
        }
    }

    interface SparkServerManagerFactory {
        public SparkServerManager newDefaultSparkServerManager(ConfigWriter configWriter,
                                                               SparkServerSetting setting, ServletConfig servletConfig);
    }
}
