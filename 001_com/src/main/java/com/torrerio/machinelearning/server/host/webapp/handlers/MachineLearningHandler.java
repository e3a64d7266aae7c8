/*
 * Plugs the machine learning server into the web app's handler chain. init always builds a
 * DefaultMachineLearningServer. It starts the server's components only when the shared meta-info
 * container lists the MachineLearning capability and the stored config is enabled, and then
 * publishes the server as a servlet context attribute. handle passes each request to the server's
 * service and marks the request finished only when that service claims it. dispose tears the
 * server down.
 */
package com.torrerio.machinelearning.server.host.webapp.handlers;

import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.machinelearning.handler.impl.DefaultMachineLearningServer;
import com.torrerio.machinelearning.services.components.MachineLearningService;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServletContextUtils;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class MachineLearningHandler extends AbstractHandler {

    /**
     * Created in init and cleared in dispose; handle does nothing while it is null.
     */
    private MachineLearningServer server;

    private static LocLogger logger = LogUtil.getLocLogger(MachineLearningHandler.class, ResourceManager.getCommontypesResource());

    public void init(FilterConfig filterConfig) {
        ServletConfig servletConfig = getServletConfig(filterConfig);
        MachinelearningConfig machinelearningConfig = MachinelearningConfig.read();
        MetaInfoContainer metaInfoContainer = (MetaInfoContainer) ServletContextUtils.getAttribute(servletConfig.getServletContext(), "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer");
        server = new DefaultMachineLearningServer(servletConfig);
        // Without this capability the server object is still created, but it is neither started
        // nor published in the servlet context.
        if (metaInfoContainer.getMetaCapabilities().contains(MetaInfoContainer.MetaCapability.MachineLearning)) {
            // A null config, which read returns when the file cannot be parsed, counts as disabled
            // here.
            if (null != machinelearningConfig && machinelearningConfig.enabled) {
                server.initComponents();
            }
            if (null != filterConfig && null != filterConfig.getServletContext()) {
                filterConfig.getServletContext().setAttribute(MachineLearningServer.class.getName(), server);
            } else {
                logger.debug("can not set handler attitude : " + MachineLearningServer.class.getName());
            }
        }
    }

    public void handle(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        boolean isServiced = false;
        if (server != null && server.getMachineLearningService() != null) {
            MachineLearningService ss = server.getMachineLearningService();
            // service returns false for paths outside its REST service, so those requests are not
            // marked finished.
            isServiced = ss.service(req, res);
        }
        if (isServiced) {
            setHandleFinished(req);
        }
    }

    public void dispose() {
        super.destroy();
        // Nulling the field after disposal makes any later handle call skip the service.
        if (server != null) {
            server.dispose();
            server = null;
        }
    }
}
