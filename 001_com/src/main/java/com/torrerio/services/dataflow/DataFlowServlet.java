/*
 * Serves data flow WebSocket connections under Jetty and holds the registry of DataFlowInterface
 * objects by interface name. Every HTTP request first passes the security handler, which may log
 * the caller in from a token, then goes to Jetty's WebSocket handling; configure makes this
 * servlet the creator, so createWebSocket parses the request path with getServiceInfo and asks the
 * matching interface for the connection object. The servlet owns the registered interfaces:
 * destroy and unregisterInterface destroy them.
 */
package com.torrerio.services.dataflow;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.TokenInfo;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.slf4j.cal10n.LocLogger;

public class DataFlowServlet extends WebSocketServlet implements WebSocketCreator{

    private static final ResourceManager resource = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowServlet.class,resource);
    private static final long serialVersionUID = -9210693349811787287L;
    public static final String servicesPath = "/services";
    /**
     * Transient because the servlet is Serializable while the interfaces are live objects; keyed
     * by the interface name as it appears in the URL.
     */
    private transient ConcurrentMap<String, DataFlowInterface> dataFlowInterfaces = Maps.newConcurrentMap();
    /**
     * The default handler unbinds any Shiro subject left on the current thread, then, if the
     * request's subject is not authenticated and carries a token that resolves to token info, logs
     * it in with that token. Requests without a usable token pass on unauthenticated.
     */
    private DataflowSecurityHandler dataflowSecurityHandler = new DataflowSecurityHandler() {
        @Override
        public void handle(HttpServletRequest request, HttpServletResponse response) {
            ThreadContext.unbindSubject();
            Subject subject = ShiroUtil.getSubject(request, response);
            String token = TokenRequestUtil.getToken(request);
            if(!subject.isAuthenticated() && StringUtils.isNotEmpty(token)){
                TokenInfo tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
                if (tokenInfo != null) {
                    TokenRequestUtil.login(request,response,tokenInfo);
                }
            }
        }
    };

    /**
     * Swaps the map itself, so later registrations and lookups use the given map.
     */
    void setDataFlowInterfaces(ConcurrentMap<String, DataFlowInterface> dataFlowInterfaces) {
        this.dataFlowInterfaces = dataFlowInterfaces;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

    }

    /**
     * Destroys each registered interface, logging and continuing past failures so one interface
     * does not stop the rest, then empties the map so a later init can refill the same servlet.
     */
    @Override
    public void destroy() {
        super.destroy();

        for (DataFlowInterface dfi : dataFlowInterfaces.values()) {
            if (dfi == null) {
                continue;
            }
            try {
                dfi.destroy();
            } catch (Exception e) {
                logger.warn("Destroy ", e);
            }
        }
        dataFlowInterfaces.clear();
    }

    /**
     * Security handling runs before super.service, which does the WebSocket handling; setting the
     * handler to null skips it.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if(null != dataflowSecurityHandler){
            dataflowSecurityHandler.handle(request,response);
        }
        super.service(request, response);
    }

    /**
     * A name already present throws IllegalStateException and a null interface throws
     * IllegalArgumentException; putIfAbsent still returns false if another thread inserts the same
     * name between the check and the insert.
     */
    public boolean registerInterface(String interfaceName, DataFlowInterface dataFlowInterface) {
        if (dataFlowInterfaces.containsKey(interfaceName)) {
            throw new IllegalStateException(resource.getMessage(DataFlowResource.DataFlowResource_InterfaceAlreadyExists, interfaceName));
        }
        if (dataFlowInterface == null) {
            throw new IllegalArgumentException(resource.getMessage(DataFlowResource.DataFlowResource_DataFlowInterfaceNotNull));
        }
        DataFlowInterface flowInterface = dataFlowInterfaces.putIfAbsent(interfaceName, dataFlowInterface);
        if (flowInterface == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Destroys the removed interface; returns false when the name was not registered.
     */
    public boolean unregisterInterface(String interfaceName) {
        DataFlowInterface remove = dataFlowInterfaces.remove(interfaceName);
        if (remove != null) {
            remove.destroy();
            return true;
        } else {
            return false;
        }
    }

    public DataFlowInterface getInterface(String name) {
        return dataFlowInterfaces.get(name);
    }

    /**
     * Returns the map's values view, not a copy, so later changes to the map show through.
     */
    public Collection<DataFlowInterface> listInterface() {
        return dataFlowInterfaces.values();
    }

    /**
     * Example with context /iserver and URI /iserver/services/roads/dataflow/subscribe: the prefix
     * /iserver/services plus one slash is cut, leaving roads/dataflow/subscribe; the second slash
     * at index 14 gives serviceFullName roads/dataflow and requestParameter subscribe.
     */
    public static DataFlowServiceInfo getServiceInfo(HttpServletRequest request, String subProtocol){
        String logicPath = request.getRequestURI();
        String servletPath = request.getContextPath() + servicesPath;
        logicPath = logicPath.substring(servletPath.length() + 1);

        int subFirstSepIndex = logicPath.indexOf('/');
        // A path with no slash after the prefix names no interface, so null is returned and no
        // socket is created.
        if (subFirstSepIndex == -1) {
            return null;
        }
        int subSecondSepIndex = StringUtils.indexOf(logicPath, "/", subFirstSepIndex + 1);
        String serviceFullName = subSecondSepIndex == -1 ? logicPath : logicPath.substring(0, subSecondSepIndex);
        // Everything from the first dot on is dropped, so roads/dataflow.json becomes
        // roads/dataflow; a name left with fewer than two parts throws below.
        int index = serviceFullName.indexOf(".");
        if (index > -1) {
            serviceFullName = serviceFullName.substring(0, index);
        }
        String[] sns = serviceFullName.split("/");

        if (sns != null && sns.length >= 2) {

            // With no third segment the request parameter is the empty string rather than null.
            String requestParameter = subSecondSepIndex == -1 ? "" : logicPath.substring(subSecondSepIndex + 1);

            return new DataFlowServiceInfo(sns[0], sns[1], requestParameter, request, subProtocol);
        }
        throw new IllegalArgumentException(resource.getMessage(DataFlowResource.DataFlowResource_ResourceNotFound));
    }

    @Override
    public void configure(WebSocketServletFactory factory) {
        // Makes this servlet's createWebSocket the creator for every upgrade request.
        factory.setCreator(this);
    }

    @Override
    public Object createWebSocket(ServletUpgradeRequest req, ServletUpgradeResponse resp) {
        // Only the first offered subprotocol is accepted and echoed back; it is also passed into
        // the service info.
        List<String> subProtocols = req.getSubProtocols();
        String subProtol  = null;
        if (subProtocols != null && subProtocols.size() >= 1) {
            subProtol = subProtocols.get(0);
            resp.setAcceptedSubProtocol(subProtol);
        }
        DataFlowServiceInfo dataFlowSeriviceInfo = getServiceInfo(req.getHttpServletRequest(), subProtol);

        // Null is returned when the path has no interface part or names an unregistered interface;
        // otherwise the interface builds the connection object.
        if (dataFlowSeriviceInfo == null) {
            return null;
        }

        DataFlowInterface dataFlowInterface = dataFlowInterfaces.get(dataFlowSeriviceInfo.interfaceName);
        if (dataFlowInterface == null) {
            return null;
        }
        return dataFlowInterface.registerConnection(dataFlowSeriviceInfo);
    }

    /**
     * Hook that service calls before every request; replaceable through
     * setDataflowSecurityHandler.
     */
    public interface DataflowSecurityHandler {
        void handle(HttpServletRequest request, HttpServletResponse response);
    }


    public void setDataflowSecurityHandler(DataflowSecurityHandler dataflowSecurityHandler) {
        this.dataflowSecurityHandler = dataflowSecurityHandler;
    }
}
