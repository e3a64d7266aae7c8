/*
 * Hosts a data-flow service as a servlet that owns three parts: a subscribe container, a broadcast
 * container that sends features through a task factory built over the subscribe container, and a
 * Jersey JAX-RS servlet that answers HTTP. The constructor builds the containers.
 * setServiceSetting must run before init for its setting to reach the subscribe container. init
 * wires up Jersey and publishes this object in the servlet context. destroy releases the
 * containers, removes that attribute and destroys Jersey.
 */
package com.torrerio.services.dataflow;

import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.dataflow.rest.DataFlowResourceJaxrsApplication;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.slf4j.cal10n.LocLogger;

/**
 * DataFlow Service Implementation
 */
public class DataFlowServiceImpl extends HttpServlet implements DataFlowService {

    private static final ResourceManager resource = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowServiceImpl.class, resource);
    private static final long serialVersionUID = -827795358909198333L;
    public static final String DATAFLOWSERVICESTR = "dataflowService";
    private final static String DEFAULTDATAFlOWSERVICENAME = "dataflow";
    private BroadcastWebSocketContainer broadcastWebSocketContainer;
    private SubscribeWebSocketContainer subscribeWebSocketContainer;
    /**
     * Built from the subscribe container, so broadcasts are handed to the subscribers that
     * container tracks.
     */
    private BroadcastTaskFactory broadcastTaskFactory;
    private JaxrsServletForJersey jaxrsServletForJersey;
    private transient ServletConfig servletConfig;
    private DataFlowServiceSetting serviceSetting;
    private boolean isSSL;
    private int wSPort;

    /**
     * Builds the containers eagerly, so the connection factories and broadcast have non-null
     * containers even before init.
     */
    public DataFlowServiceImpl() {
        initSubscribeBroadcastContainer();
    }

    /**
     * Package-private hooks for injecting containers; one set before init survives it, because the
     * init helper only creates containers that are null.
     */
    void setBroadcastWebSocketContainer(BroadcastWebSocketContainer broadcastWebSocketContainer) {
        this.broadcastWebSocketContainer = broadcastWebSocketContainer;
    }

    void setSubscribeWebSocketContainer(SubscribeWebSocketContainer subscribeWebSocketContainer) {
        this.subscribeWebSocketContainer = subscribeWebSocketContainer;
    }


    /**
     * Runs from both the constructor and init. Missing containers are created, but the task
     * factory is rebuilt on every call, while an existing broadcast container keeps the factory it
     * was first given.
     */
    private void initSubscribeBroadcastContainer() {
        if (null == this.subscribeWebSocketContainer) {
            this.subscribeWebSocketContainer = new SubscribeWebSocketContainer();
        }
        this.broadcastTaskFactory = new BroadcastTaskFactory(this.subscribeWebSocketContainer);
        if (null == this.broadcastWebSocketContainer) {
            this.broadcastWebSocketContainer = new BroadcastWebSocketContainer(this.broadcastTaskFactory);
        }
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        initSubscribeBroadcastContainer();
        // Passes null if setServiceSetting has not been called yet.
        this.subscribeWebSocketContainer.setDataFlowServiceSetting(this.serviceSetting);
        try {
            this.jaxrsServletForJersey = new JaxrsServletForJersey();
            this.servletConfig = new JaxrsServletForJersey.JerseyServletConfig(servletConfig, jaxrsServletForJersey.getId());
            // The key is the Jersey id and "dataflowService" concatenated with no separator;
            // destroy removes the attribute by rebuilding the same key, so both sites must stay
            // identical.
            this.servletConfig.getServletContext().setAttribute(StringUtils.join(jaxrsServletForJersey.getId(), DATAFLOWSERVICESTR), this);
            this.jaxrsServletForJersey.init(this.servletConfig);
            this.jaxrsServletForJersey.setJaxrsApplicationClass(DataFlowResourceJaxrsApplication.class);
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public WebSocketListener generateSubscribeConnection(DataFlowServiceInfo serviceInfo) {
        return this.subscribeWebSocketContainer.generateSubscribeConnection(serviceInfo);
    }

    @Override
    public WebSocketListener generateBroadcastConnection() {
        return this.broadcastWebSocketContainer.generateBroadcastConnection();
    }

    /**
     * A null argument is ignored and the previous setting kept; otherwise a new setting is built
     * from the given one.
     */
    public void setServiceSetting(DataFlowServiceSetting serviceSetting) {
        if (null == serviceSetting) {
            return;
        }
        this.serviceSetting = new DataFlowServiceSetting(serviceSetting);
    }

    @Override
    public void destroy() {
        // Each part is released and then nulled, so a second destroy skips what is already gone.
        if (null != this.subscribeWebSocketContainer) {
            this.subscribeWebSocketContainer.destroy();
            this.subscribeWebSocketContainer = null;
        }
        if (null != this.broadcastWebSocketContainer) {
            this.broadcastWebSocketContainer.destroy();
            this.broadcastWebSocketContainer = null;
        }
        // A failure is logged with the service name, falling back to "dataflow" when no setting
        // exists; warn gets the message only, debug adds the stack trace.
        try {
            if (null != this.jaxrsServletForJersey) {
                this.servletConfig.getServletContext().removeAttribute(StringUtils.join(this.jaxrsServletForJersey.getId(), DATAFLOWSERVICESTR));
                this.jaxrsServletForJersey.destroy();
            }
        } catch (Exception e) {
            String serviceName = null == this.serviceSetting ? DEFAULTDATAFlOWSERVICENAME : this.serviceSetting.name;
            String errorMsg = StringUtils.join("Destroy DataFlow service '", serviceName, "' failed. Msg :", e.getMessage());
            logger.warn(errorMsg);
            logger.debug(errorMsg, e);
        }
    }

    @Override
    public void broadcast(Feature[] geojsonFeature) {
        this.broadcastWebSocketContainer.broadcast(geojsonFeature);
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Answers 503 until init has created the Jersey servlet.
        if (jaxrsServletForJersey == null) {
            throw new HttpException(Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), "Service Unavailable");
        }
        // When an upstream dispatcher stores a DataFlowServiceInfo under this attribute, the
        // request is forwarded to a rebuilt path. For example, service "roads" with interface
        // "stream" goes to "/services/roads/stream". Any other request reaches Jersey unchanged.
        Object object = request.getAttribute("DataFlowServiceInfoKey");
        if (object instanceof DataFlowServiceInfo) {
            DataFlowServiceInfo serviceInfo = (DataFlowServiceInfo) object;
            String newURI = StringUtils.join("/services/", serviceInfo.serviceName, "/", serviceInfo.interfaceName);
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(newURI, this.jaxrsServletForJersey);
            requestDispatcher.forward(request, response);
        } else {
            jaxrsServletForJersey.service(request, response);
        }
    }

    @Override
    public DataFlowServiceMetaData getServiceMetaData() {
        // Null whenever setServiceSetting has not received a non-null setting.
        if (null == this.serviceSetting) {
            return null;
        }
        return this.serviceSetting.dataFlowServiceMetaData;
    }

    @Override
    public boolean isSSL() {
        return this.isSSL;
    }

    @Override
    public void setSSL(boolean ssl) {
        this.isSSL = ssl;
    }

    @Override
    public void setWSPort(int port) {
        this.wSPort = port;
    }

    @Override
    public int getWSPort() {
        return this.wSPort;
    }
}
