/*
 * Serves two cluster-member endpoints inside the web app's handler chain. handle answers
 * "/member/id" directly with the member id read from the servlet context during init. It forwards
 * "/member/reporterenabled" through a WebAppRequestDispatcher to an embedded Jersey servlet. That
 * servlet runs ClusterMemberInfoJaxrsApplication, whose single resource fetches the server's
 * ClusterReporterManager through DefaultInterfaceContext and reports whether reporting to a given
 * cluster service address is enabled. init must run before handle, and destroy shuts the embedded
 * servlet down.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.HttpException;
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
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ClusterReportHandler extends AbstractHandler {

    private static LocLogger logger = LogUtil.getLocLogger(ClusterReportHandler.class, ResourceManager.getCommontypesResource());

    private ServletConfig servletConfig = null;
    /**
     * Read from a servlet context attribute on every init call; while it is null, "/member/id"
     * answers "notinited".
     */
    private String clusterMemberId;

    private JaxrsServletForJersey jaxrsServlet;
    private WebAppRequestDispatcher requestDispatcher;

    public ClusterReportHandler(){

    }

    public ClusterReportHandler(List<AbstractHandler> handlerChain) {
        super(handlerChain);
    }

    /**
     * Re-reads the servlet config and member id on each call but builds the Jersey servlet only
     * once; later calls return at the null check.
     */
    @Override
    public void init(FilterConfig filterConfig) {
        this.servletConfig = getServletConfig(filterConfig);
        clusterMemberId = (String) this.servletConfig.getServletContext().getAttribute("com.torrerio.server.id");

        if(this.jaxrsServlet != null) {
            return;
        }

        this.jaxrsServlet = new JaxrsServletForJersey();

        try {
            jaxrsServlet.init(this.servletConfig);
            // getServer is cast to ServerImpl so that its ClusterReporterManager can be exposed to
            // resources through the interface context.
            DefaultInterfaceContext interfaceContext = new DefaultInterfaceContext(((ServerImpl) getServer()).getClusterReporterManager());
            jaxrsServlet.setInterfaceContext(interfaceContext);
        } catch (ServletException e) {
            logger.warn(e.getMessage(), e);
            return;
        }

        this.jaxrsServlet.setJaxrsApplicationClass(ClusterMemberInfoJaxrsApplication.class);
        requestDispatcher = new WebAppRequestDispatcher(REPORTER_ENABLED_PATH, this.jaxrsServlet);
    }

    /**
     * Also the path the dispatcher is built with in init.
     */
    private static final String REPORTER_ENABLED_PATH = "/member/reporterenabled";

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String pathInfo = getPathInfo(req);
        // This is a prefix match, so "/member/id/anything" gets the same answer; the writer is
        // closed and the request marked finished even if writing throws.
        if(pathInfo.startsWith("/member/id")) {
            PrintWriter writer = resp.getWriter();
            try {
                writer.write(clusterMemberId == null ? "notinited" : clusterMemberId);
            } finally {
                IOUtils.closeQuietly(writer);
                setHandleFinished(req);
            }

            return;
        }

        // Paths matching neither prefix return without being marked finished.
        if(pathInfo.startsWith(REPORTER_ENABLED_PATH)) {
            requestDispatcher.forward(req, resp);
            setHandleFinished(req);
            return;
        }
    }

    @Override
    public void destroy() {
        // The Jersey servlet is destroyed before the base class teardown runs.
        if(jaxrsServlet !=null) {
            this.jaxrsServlet.destroy();
        }
        super.destroy();
    }

    /**
     * Minimal context handed to the Jersey servlet: it offers no components, since getComponents
     * returns null, and a single config object.
     */
    static class DefaultInterfaceContext implements InterfaceContext {

        private ClusterReporterManager reporterManager;

        public DefaultInterfaceContext(ClusterReporterManager reporterManager) {
            this.reporterManager = reporterManager;
        }

        @Override
        public <T> List<T> getComponents(Class<T> type) {
            return null;
        }

        @Override
        public <T> T getConfig(Class<T> type) {
            // Because of isAssignableFrom, any supertype of ClusterReporterManager also gets the
            // manager, e.g. getConfig(Object.class); an unrelated type, a null type or a null
            // manager yields null.
            if(type != null && reporterManager != null && type.isAssignableFrom(ClusterReporterManager.class)) {
                return type.cast(reporterManager);
            }

            return null;
        }
    }

    public static class ClusterMemberInfoJaxrsApplication extends JaxrsApplication {

        public ClusterMemberInfoJaxrsApplication(@Context ServletConfig servletConfig){
            super(servletConfig);
        }

        /**
         * Registers a fixed set rather than scanning: the one resource, four encoders, three
         * exception mappers and two decoders.
         */
        @Override
        protected Set<Class<?>> loadClassByComponents() {
            Set<Class<?>> classes = new HashSet<>();
            classes.add(ClusterReportEnabledResource.class);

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
    public static class ClusterReportEnabledResource extends JaxrsResourceBase {

        @GET
        public boolean isClusterReportEnabled(@Context HttpServletRequest request) {
            String encoded = request.getParameter("clusterService");

            // A missing or empty parameter gives 400.
            if(StringUtils.isEmpty(encoded)) {
                throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "clusterServiceUrl is empty.");
            }

            String clusterServiceUrl;

            try {
                // Decoded as UTF-8; a malformed percent escape makes decode throw
                // IllegalArgumentException, a type this application registers a mapper for.
                clusterServiceUrl = URLDecoder.decode(encoded, "utf-8");
            } catch (UnsupportedEncodingException e) {

                // Every Java platform must support UTF-8, so this branch does not run in practice.
                throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "clusterServiceUrl is invalid:" + e.getMessage());
            }

            ClusterReporterManager reporterManager = this.getInterfaceContext().getConfig(ClusterReporterManager.class);

            for(ReporterInfo reporterInfo:reporterManager.getReporterInfos()) {
                if(clusterServiceUrl.equalsIgnoreCase(reporterInfo.address)) {
                    return reporterInfo.enabled;
                }
            }

            ClusterControllableSetting clusterControllable = reporterManager.getClusterControllableSetting();
            if(clusterControllable != null && StringUtils.equalsIgnoreCase(clusterServiceUrl, clusterControllable.address)) {
                return clusterControllable.enabled;
            }

            throw new HttpException(HttpServletResponse.SC_NOT_FOUND, "no such report with cluster service address:" + clusterServiceUrl);
        }
    }

}
