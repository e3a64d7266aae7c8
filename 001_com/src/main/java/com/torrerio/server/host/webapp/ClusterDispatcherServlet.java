/*
 * Passes each HTTP request to a ClusterRequestDispatcher that is kept as an attribute of the
 * servlet context rather than in the servlet itself. The constructor holds the dispatcher in a
 * field, and init copies it into the context. service then reads the Restlet request stored on the
 * HTTP request and hands it to the dispatcher together with the response. Because the dispatcher
 * lives in the context, every servlet that shares the context and the attribute name sees the same
 * instance.
 */
package com.torrerio.server.host.webapp;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Request;

/** 
 *  集群请求转发的servlet。
 */
public class ClusterDispatcherServlet extends HttpServlet {
    /**
     * ServletContext里面保存ClusterRequestDispatcher的属性名称
     */
    private static final String CLUSTER_REQUEST_DISPATCHER = "ClusterRequestDispatcher";
    private static final long serialVersionUID = -408519480344982141L;

    /**
     * Transient, so it is not serialized; a deserialized servlet has null here and its init stores
     * nothing.
     */
    private transient ClusterRequestDispatcher initialDispatcher;

    /**
     * Call this only after init: the context comes from the servlet config, and GenericServlet has
     * no config before init.
     */
    public void setClusterRequestDispatcher(ClusterRequestDispatcher clusterRequestDispatcher) {
        setDispatcher(clusterRequestDispatcher);
    }

    /**
     * The dispatcher is kept until init, when the servlet context becomes available and it is stored there.
     */
    public ClusterDispatcherServlet(ClusterRequestDispatcher clusterRequestDispatcher) {
        this.initialDispatcher = clusterRequestDispatcher;
    }

    @Override
    public void init() throws ServletException {
        // With a null constructor argument, any dispatcher already stored in the context under
        // this name is left in place.
        if (initialDispatcher != null) {
            setDispatcher(initialDispatcher);
        }
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // Whatever forwarded the request must have set this attribute to a Restlet Request; any
        // other type fails the cast.
        Request restletRequest = (Request) request.getAttribute("restletRequest");
        // If no dispatcher was ever stored, getDispatcher returns null and this call throws
        // NullPointerException.
        getDispatcher().dispatcher(restletRequest, response);
    }

    private ClusterRequestDispatcher getDispatcher() {
        return (ClusterRequestDispatcher) this.getServletContext().getAttribute(CLUSTER_REQUEST_DISPATCHER);
    }

    private void setDispatcher(ClusterRequestDispatcher clusterRequestDispatcher) {
        this.getServletContext().setAttribute(CLUSTER_REQUEST_DISPATCHER, clusterRequestDispatcher);
    }
}
