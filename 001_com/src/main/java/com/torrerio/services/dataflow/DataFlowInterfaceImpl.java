/*
 * Handles the DataFlow protocol: it keeps a name-to-service map and turns WebSocket connection
 * requests into broadcast or subscribe sockets from the named service. Broadcast connections need
 * the current Shiro subject to hold the ADMIN role. Subscribe connections are checked against the
 * authorization setting stored under the service/interface path. Services are added by
 * registerService and removed and destroyed by removeService, and all are destroyed and forgotten
 * when the servlet is destroyed.
 */
package com.torrerio.services.dataflow;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServlet;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.slf4j.cal10n.LocLogger;

@Protocol(names = "DataFlow")
public class DataFlowInterfaceImpl extends HttpServlet implements InterfaceContextAware, DataFlowInterface {

    private static final long serialVersionUID = -1134182745560979454L;
    private static final ResourceManager resource = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowInterfaceImpl.class, resource);

    static final String DEFAULT_INTERFACE_NAME = "dataFlow";
    /**
     * Static, so every instance of this servlet class shares the registry, and destroying any
     * instance clears it for all.
     */
    private static ConcurrentMap<String, DataFlowService> dataFlowServices = Maps.newConcurrentMap();
    private String interfaceName = DEFAULT_INTERFACE_NAME;

    @Override
    public synchronized void setInterfaceContext(InterfaceContext context) {
    }

    /**
     * Stops the servlet first, then destroys every registered service.
     */
    @Override
    public synchronized void destroy() {
        super.destroy();

        destroyDataFlowService();
    }

    /**
     * A service that throws while being destroyed is logged with its name, and the loop goes on;
     * the map is cleared afterwards either way.
     */
    private void destroyDataFlowService() {
        if (dataFlowServices != null) {
            for (Map.Entry<String, DataFlowService> entry : dataFlowServices.entrySet()) {
                DataFlowService ds = entry.getValue();
                if (ds != null) {
                    try {
                        ds.destroy();
                    } catch (Exception e) {
                        logger.warn(resource.getMessage(DataFlowResource.DataFlowResource_DestroyServiceFailed, entry.getKey()), e);
                    }
                }
            }
            dataFlowServices.clear();
        }
    }

    @Override
    public WebSocketListener registerConnection(DataFlowServiceInfo dataFlowServiceInfo) {
        // Returns null when the info is missing, names no registered service, or asks for a
        // resource other than broadcast or subscribe, compared ignoring case.
        if (dataFlowServiceInfo == null) {
            return null;
        }

        DataFlowService dataFlowService = dataFlowServices.get(dataFlowServiceInfo.serviceName);
        if (dataFlowService == null) {
            return null;
        }

        if ("broadcast".equalsIgnoreCase(dataFlowServiceInfo.resourceName)) {
            // 校验管理员权限
            handleBroadcastPermission();
            // Reached only when the check above did not throw its 401 HttpException, so no socket
            // is created for a rejected caller.
            return dataFlowService.generateBroadcastConnection();
        } else if ("subscribe".equalsIgnoreCase(dataFlowServiceInfo.resourceName)) {
            // 校验资源访问权限
            handleSubscribePermission(dataFlowServiceInfo);
            return dataFlowService.generateSubscribeConnection(dataFlowServiceInfo);
        }
        return null;
    }

    protected void handleBroadcastPermission() {
        Subject subject = ThreadContext.getSubject();
        if (subject == null || !subject.hasRole("ADMIN")) {
            throw new HttpException(401, resource.getMessage(DataFlowResource.DataFlowResource_BroadcastNeedAdminPermission));
        }
    }

    protected void handleSubscribePermission(DataFlowServiceInfo dataFlowServiceInfo) {
        // The key joins the service and interface names with '/', so service s and interface i
        // give "s/i"; a null interface name gives "s/".
        String resourceName = StringUtils.join(new String[] {dataFlowServiceInfo.serviceName, dataFlowServiceInfo.interfaceName}, "/");
        AuthorizeSetting authorizeSetting = Manager.getInstance().getInstanceAuthorisation(resourceName);
        checkPermission(authorizeSetting);
    }

    /**
     * 检查权限
     * @param authorizeSetting
     */
    private void checkPermission(AuthorizeSetting authorizeSetting) {
        // A missing setting or a PUBLIC one lets every caller through.
        if (authorizeSetting == null || authorizeSetting.type == AuthorizeType.PUBLIC) {
            return;
        }

        // Every other type needs an authenticated subject. noPermission throws, so the returns
        // after its calls are not reached.
        Subject subject = ThreadContext.getSubject();
        if (subject == null || !subject.isAuthenticated()) {
            noPermission();
            return;
        }

        if (AuthorizeType.AUTHENTICATED == authorizeSetting.type && !subject.isAuthenticated()) {
            noPermission();
            return;
        }

        // PRIVATE access needs at least one permitted role and none of the denied ones. With
        // permitted {USER} and denied {GUEST}, a subject holding only USER gets in, while one
        // holding both is rejected; a null permitted list denies everyone.
        if (AuthorizeType.PRIVATE == authorizeSetting.type) {
            boolean hasPermission = hasRole(subject, authorizeSetting.permittedRoles);
            if (hasPermission && authorizeSetting.deniedRoles != null) {
                hasPermission = !hasRole(subject, authorizeSetting.deniedRoles);
            }
            if (!hasPermission) {
                noPermission();
            }
        }
    }

    /**
     * True as soon as the subject holds any one of the roles; a null or empty array gives false.
     */
    private boolean hasRole(Subject subject, String[] roles) {
        if (roles == null) {
            return false;
        }
        for (String role : roles) {
            if (subject.hasRole(role)) {
                return true;
            }
        }
        return false;
    }

    private void noPermission() {
        throw new HttpException(401, resource.getMessage(DataFlowResource.DataFlowResource_NeedPermission));
    }

    @Override
    public boolean registerService(String name, DataFlowService serviceToRegist) {
        // A duplicate name is rejected with IllegalStateException before the null check, so a null
        // service under an existing name reports the duplicate.
        if (dataFlowServices.containsKey(name)) {
            throw new IllegalStateException(resource.getMessage(
                    DataFlowResource.DataFlowResource_ServiceAlreadyExists,
                    name));
        }
        if (serviceToRegist == null) {
            throw new IllegalArgumentException(resource.getMessage(DataFlowResource.DataFlowResource_DataFlowServiceNotNull));
        }
        // putIfAbsent covers another thread registering the same name after the containsKey check;
        // that case returns false instead of throwing.
        if (dataFlowServices.putIfAbsent(name, serviceToRegist) == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean removeService(String name, DataFlowService serviceToRemove) {
        // Removal goes by name alone; a removed service is destroyed before true is returned, and
        // an unknown name gives false.
        DataFlowService service = dataFlowServices.remove(name);
        if (service != null) {
            service.destroy();
            return true;
        }
        return false;
    }

    @Override
    public DataFlowService getService(String name) {
        return dataFlowServices.get(name);
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
