/*
 * Builds a processing server from the configuration found in the servlet context, publishes it on
 * that context and forwards web requests to it. init must run first: it reads the config and Spark
 * manager attributes, takes the port from the config's host entries, starts the server and
 * registers it for Spark setting updates. handle, update and destroy all work on the server that
 * init created. update rebuilds the server's host info only when the port or protocol really
 * changes, and keeps these fields in step with it.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DefaultProcessingServer;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.services.cluster.api.SparkServerManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ProcessingHandler extends AbstractHandler {
    /**
     * Defaults, used when the config has no WebappHostInfo, and kept in step with the server by
     * update.
     */
    private String protocol = "http";
    private int port = 8090;
    private DistributeAnalystServer processingServer;

    @Override
    public void init(FilterConfig filterConfig) {
        // A missing attribute or one of another type gives null, so the processing setting and
        // writer are null too and the port stays at its default.
        Config config = filterConfig.getServletContext().getAttribute("com.torrerio.serverconfig") instanceof Config
                ? (Config) filterConfig.getServletContext().getAttribute(
                "com.torrerio.serverconfig") : null;
        DistributeAnalysisSetting processingSetting = config != null ? config.getProcessingSetting() : null;
        SparkServerManager sparkServerManager = getSparkServerManager(filterConfig);
        ConfigWriter configWriter = getConfigWriter(config);
        // Must run before the host info is built so that the server starts on the configured port.
        loadPortFromHostInfos(config);
        WebappHostInfo hostInfo = new WebappHostInfo(protocol, port);
        processingServer = new DefaultProcessingServer(configWriter, hostInfo, processingSetting, sparkServerManager);
        // The server is started before it is published on the context and registered as a Spark
        // listener.
        processingServer.start();
        // 添加到上下文：com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer
        filterConfig.getServletContext().setAttribute(DistributeAnalystServer.class.getName(), processingServer);
        if (sparkServerManager != null) {
            sparkServerManager.addSparkSettingUpdateListener(processingServer);
        }
    }
    
    private SparkServerManager getSparkServerManager(FilterConfig filterConfig) {
        return filterConfig.getServletContext().getAttribute(
                "com.torrerio.services.cluster.api.SparkServerManager") instanceof
                SparkServerManager ? (SparkServerManager) filterConfig.getServletContext().getAttribute(
                "com.torrerio.services.cluster.api.SparkServerManager") : null;
    }

    private void loadPortFromHostInfos(Config config) {
        if (config == null) {
            return;
        }
        List<HostInfo> hostInfos = config.getHostInfos();
        if (hostInfos == null || hostInfos.isEmpty()) {
            return;
        }
        // There is no break, so the last WebappHostInfo wins: entries with ports 8080 then 9090
        // leave port at 9090.
        for (HostInfo hostInfo : hostInfos) {
            if (hostInfo instanceof WebappHostInfo) {
                WebappHostInfo webappHostInfo = (WebappHostInfo) hostInfo;
                port = webappHostInfo.port;
            }
        }
    }

    protected ConfigWriter getConfigWriter(Config config) {
        return config != null ? config.getWriter() : null;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean serviceServed = false;
        // serviceServed is still false here, so this only checks that a service exists; with none,
        // the request is not marked finished.
        if (!serviceServed && processingServer.getProcessingService() != null) {
            serviceServed = processingServer.getProcessingService().service(request, response);
        }
        if (serviceServed) {
            setHandleFinished(request);
        }
    }

    @Override
    public void update(Map config) {
        // Before init, or while the server is not started, only the parent update applies.
        if (processingServer == null || !processingServer.isStarted()) {
            super.update(config);
            return;
        }
        String portStr = (String) config.get("com.torrerio.server.host.webapp.port");
        String protocolStr = (String) config.get("com.torrerio.server.host.webapp.protocol");
        // A port entry that is present counts as a change, while an empty protocol counts as none;
        // a non-numeric port makes Integer.valueOf throw NumberFormatException.
        boolean bPortChanged = portStr != null;
        boolean bProtocolChanged = !StringUtils.isEmpty(protocolStr);
        if (!bPortChanged && !bProtocolChanged) {
            super.update(config);
            return;
        }
        int newPort = bPortChanged ? Integer.valueOf(portStr) : port;
        String newProtocol = bProtocolChanged ? protocolStr : protocol;
        // Port "8090" with no protocol, at 8090/http, changes nothing; "9000" pushes new host info
        // before the fields are updated.
        if (newPort != port || !newProtocol.equals(protocol)) {
            WebappHostInfo hostInfo = new WebappHostInfo(newProtocol, newPort);
            processingServer.updateHostInfo(hostInfo);
            protocol = newProtocol;
            port = newPort;
        }
        super.update(config);
    }

    @Override
    public void destroy() {
        super.destroy();
        processingServer.dispose();
    }
}
