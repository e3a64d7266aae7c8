/*
 * Runs a geoprocessing server inside the web app's handler chain and keeps its host address in
 * step with the webapp's protocol and port. init reads host settings from the server config in the
 * servlet context and builds the server through a factory. It starts the server and publishes it
 * as a context attribute only when the meta capabilities include Geoprocessing. handle passes
 * requests to the server's service while the server is started. update pushes a changed port or
 * scheme into the running server before delegating to the base update. The factory and updater can
 * be replaced through package-private setters.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.host.webapp.handlers.geoprocessing.DefaultGeoprocessingServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingSetting;
import com.torrerio.services.util.ServletContextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class GeoprocessingHandler extends AbstractHandler {
    /**
     * Defaults used when the server config has no WebappHostInfo; applyHostConfig and update
     * overwrite them.
     */
    private String protocol = "http";
    private int port = 8090;

    private GeoprocessingServerFactory serverFactory = (servletConfig, info, setting) -> new DefaultGeoprocessingServer(servletConfig, info, setting);

    /**
     * Indirection to super.update; replacing it with setUpdater changes what update delegates to
     * once the server runs.
     */
    private HandlerUpdater updater = (props) -> GeoprocessingHandler.this.updateSuper(props);

    private GeoprocessingServer geoprocessingServer;

    @Override
    public void init(FilterConfig filterConfig) {
        //获取配置文件中的端口和协议
        Object serverConfig = filterConfig.getServletContext().getAttribute("com.torrerio.serverconfig");
        // Anything other than a Config under that attribute is treated as absent, so the defaults
        // stay.
        Config config = (serverConfig instanceof Config) ? (Config) serverConfig : null;

        applyHostConfig(config);
        WebappHostInfo info = new WebappHostInfo(protocol, port);

        ServletConfig servletConfig = getServletConfig(filterConfig);

        GeoprocessingSetting setting = GeoprocessingSetting.read();

        MetaInfoContainer metaInfoContainer = (MetaInfoContainer)ServletContextUtils.getAttribute(servletConfig.getServletContext(), "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer");
        // The server is created whether or not the capability is present. Without the capability
        // it stays unstarted, and handle skips it.
        geoprocessingServer = serverFactory.newInstance(servletConfig,info,setting);
        if (metaInfoContainer.getMetaCapabilities().contains(MetaInfoContainer.MetaCapability.Geoprocessing)) {
            geoprocessingServer.start();
            filterConfig.getServletContext().setAttribute("com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer", geoprocessingServer);
        }
    }

    private void applyHostConfig(Config config) {
        if (config == null) {
            return;
        }
        List<HostInfo> hostInfos = config.getHostInfos();
        if (hostInfos == null || hostInfos.isEmpty()) {
            return;
        }
        // If several WebappHostInfo entries exist, the last one in the list wins.
        for (HostInfo hostInfo : hostInfos) {
            if (hostInfo instanceof WebappHostInfo) {
                protocol = ((WebappHostInfo) hostInfo).protocolScheme;
                port = ((WebappHostInfo) hostInfo).port;
            }
        }
    }


    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean handled = false;
        // When the server is not started or has no service, the request is left for other handlers
        // and not marked finished.
        if (geoprocessingServer.isStarted() && geoprocessingServer.getGeoprocessingService() != null) {
            handled = geoprocessingServer.getGeoprocessingService().service(request, response);
        }

        if (handled) {
            setHandleFinished(request);
        }
    }

    @Override
    public void update(Map props) {
        // Before the server runs, props go straight to the base update; the updater and port
        // tracking are skipped.
        if (geoprocessingServer == null || !geoprocessingServer.isStarted()) {
            super.update(props);
            return;
        }

        String portString = (String) props.get("com.torrerio.server.host.webapp.port");
        String scheme = (String) props.get("com.torrerio.server.host.webapp.protocol");
        // A present but empty port string counts as given and reaches Integer.valueOf, which
        // throws NumberFormatException. An empty scheme counts as absent.
        boolean hasPort = portString != null;
        boolean hasScheme = !StringUtils.isEmpty(scheme);

        if (!hasPort && !hasScheme) {
            updater.update(props);
            return;
        }

        // Example: current http:8090 and props holding only port "9090" give newPort 9090 and
        // newScheme http, so the server gets http:9090.
        int newPort = hasPort ? Integer.valueOf(portString) : port;
        String newScheme = hasScheme ? scheme : protocol;

        // The server hears only of real changes. An unchanged port and scheme skip updateHostInfo,
        // but the updater still runs.
        if (newPort != port || !newScheme.equals(protocol)) {
            WebappHostInfo hostInfo = new WebappHostInfo(newScheme, newPort);
            geoprocessingServer.updateHostInfo(hostInfo);

            // Fields change only after updateHostInfo returns, so if it throws, the old values are
            // kept.
            protocol = newScheme;
            port = newPort;
        }

        updater.update(props);
    }

    @Override
    public void destroy() {
        // The base class is destroyed first, then the server is disposed even if it never started.
        super.destroy();
        geoprocessingServer.dispose();
    }

    void setServerFactory(GeoprocessingServerFactory serverFactory) {
        this.serverFactory = serverFactory;
    }

    void setUpdater(HandlerUpdater updater) {
        this.updater = updater;
    }

    /**
     * Lets the default updater lambda reach the base-class update.
     */
    void updateSuper(Map props) {
        super.update(props);
    }

    interface GeoprocessingServerFactory {
        GeoprocessingServer newInstance(ServletConfig servletConfig, WebappHostInfo info, GeoprocessingSetting setting);
    }

    interface HandlerUpdater {
        void update(Map props);
    }
}
