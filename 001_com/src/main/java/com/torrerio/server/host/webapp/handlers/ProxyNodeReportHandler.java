/*
 * Serves proxy node report requests by routing them into an embedded JAX-RS servlet. init builds
 * the servlet once, gives it an InterfaceContext exposing the server's ProxyNodeReporterManager,
 * and registers ProxyNodeJaxrsApplication, whose classes Jersey then loads. handle forwards paths
 * under /proxynode/reporter to that servlet and marks the request handled. The resource's PUT
 * updates a node entry and its DELETE removes one, through the manager it fetches from the
 * context. destroy tears the servlet down before the base class cleanup.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.slf4j.cal10n.LocLogger;

/**
 * 响应代理节点注册信息更新请求的 Handler
 *
 */
public class ProxyNodeReportHandler extends AbstractHandler {

    private static LocLogger logger = LogUtil.getLocLogger(ProxyNodeReportHandler.class,
            ResourceManager.getCommontypesResource());
    private final static String reporterPath = "/proxynode/reporter";
    private ServletConfig servletConfig = null;
    private JaxrsServletForJersey jaxrsServlet;
    private WebAppRequestDispatcher dispatcher;

    public ProxyNodeReportHandler(List<AbstractHandler> subHandlers) {
        super(subHandlers);
    }

    public ProxyNodeReportHandler() {

    }

    /**
     * Refreshes servletConfig on every call but builds the servlet only on the first, so repeated
     * init calls reuse it; if servlet init throws ServletException, a warning is logged and the
     * application class is not set.
     */
    public void init(FilterConfig filterConfig) {
        servletConfig = getServletConfig(filterConfig);
        if (jaxrsServlet != null) {
            return;
        }
        jaxrsServlet = new JaxrsServletForJersey();
        try {
            jaxrsServlet.init(servletConfig);
            // The context is attached only after servlet init succeeds; the resource methods below
            // obtain the manager through it.
            jaxrsServlet.setInterfaceContext(new DefaultInterfaceContext(getServer().getProxyNodeReporterManager()));
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
            return;
        }
        jaxrsServlet.setJaxrsApplicationClass(ProxyNodeJaxrsApplication.class);

    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = getPathInfo(request);
        // Other paths pass through without forwarding and without marking the request handled.
        if (path.startsWith(reporterPath)) {
            String baseURI = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
            // The dispatcher mounts the servlet at baseURI plus /proxynode/reporter; a new one is
            // created for each matching request and stored in the instance field.
            dispatcher = new WebAppRequestDispatcher(baseURI + reporterPath, jaxrsServlet);

            dispatcher.forward(request, response);
            setHandleFinished(request);

        }
    }

    @Override
    public void destroy() {
        if (jaxrsServlet != null) {
            jaxrsServlet.destroy();
        }
        super.destroy();
    }

    static class DefaultInterfaceContext implements InterfaceContext {
        private ProxyNodeReporterManager proxyNodeReporterManager;

        public DefaultInterfaceContext(ProxyNodeReporterManager proxyNodeReporterManager) {
            this.proxyNodeReporterManager = proxyNodeReporterManager;
        }

        @Override
        public <T> List<T> getComponents(Class<T> clazz) {
            return null;
        }

        /**
         * Exposes only the manager: a request for ProxyNodeReporterManager or any supertype of it,
         * such as Object, returns the manager, while any other class, a null class or an absent
         * manager yields null.
         */
        @Override
        public <T> T getConfig(Class<T> clazz) {
            if (clazz == null) {
                return null;
            }
            if (proxyNodeReporterManager == null) {
                return null;
            }
            if (clazz.isAssignableFrom(ProxyNodeReporterManager.class)) {
                return clazz.cast(proxyNodeReporterManager);
            }
            return null;
        }
    }

    public static class ProxyNodeJaxrsApplication extends JaxrsApplication {

        public ProxyNodeJaxrsApplication(
                @Context
                ServletConfig config) {
            super(config);
        }

        /**
         * Registers the report resource together with JSON, RJSON, JSONP and XML encoders, JSON
         * and Flex decoders, and three exception mapper classes.
         */
        @Override
        protected Set<Class<?>> loadClassByComponents() {
            Set<Class<?>> classes = new HashSet<>();

            classes.add(ProxyNodeReporterResource.class);
            classes.add(JsonEncoder.class);
            classes.add(RJsonEncoder.class);
            classes.add(XMLEncoder.class);
            classes.add(JsonpEncoder.class);
            classes.add(IllegalArgumentExceptionMapper.class);
            classes.add(IllegalStateExceptionMapper.class);
            classes.add(HttpExceptionMapper.class);
            classes.add(FlexRequestEntityDecoder.class);
            classes.add(JsonDecoder.class);

            return classes;
        }

    }

    @Path("/")
    public static class ProxyNodeReporterResource extends JaxrsResourceBase {

        @PUT
        public void updateProxyNodeInfo(ProxyNodeInfo info, @Context
                HttpServletRequest request) {
            ProxyNodeReporterManager manager = getInterfaceContext().getConfig(ProxyNodeReporterManager.class);

            String ip = info.address.substring(0, info.address.indexOf(":"));
            info.address = info.address.replace(ip, request.getRemoteHost());

            manager.updateProxyNodeInfo(info);
        }

        @DELETE
        public void removeProxyNodeInfo(@Context
                HttpServletRequest request) {
            // The node to remove is named by the proxyNodeID request parameter; if that parameter
            // is absent, null is passed on.
            String proxyNodeID = request.getParameter("proxyNodeID");

            ProxyNodeReporterManager manager = getInterfaceContext().getConfig(ProxyNodeReporterManager.class);
            manager.removeProxyNodeInfo(proxyNodeID);

        }

    }
}
