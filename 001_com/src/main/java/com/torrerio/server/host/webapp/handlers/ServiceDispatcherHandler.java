package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.ClusterRequestDispatcher;
import com.torrerio.server.host.webapp.ClusterServicesSelector;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.rest.TempObjRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Hands the requests under the services base URI ({baseUri}/{component}/{interface}/...) to the
 * published service instance of that name in the server's services container, or, while this
 * server is a member of a cluster, forwards them to the member the cluster's selector picks
 * (ClusterRequestDispatcher; a pick of this server's own service is served here). It also owns the
 * cluster, HAR log and message queue settings of the dispatch, which the server configuration
 * updates through {@link ClusterManagerImpl}, {@link HarLogConfigManagerImpl} and
 * {@link MessageQueueConfigManagerImpl}.
 */
public class ServiceDispatcherHandler extends AbstractHandler {

    /**
     * The servlet context attribute holding the server configuration; without it, init registers
     * no managers.
     */
    private static final String SERVER_CONFIGURATION_KEY = "com.torrerio.server.ServerConfiguration";

    /**
     * The repository region of the cached responses (as HandleRequestAndSaveToCacheTask saves them).
     */
    private static final String HTTP_CACHE_KEY = "httpCache";

    /**
     * Takes over a request whose cached response could not be copied.
     */
    public interface ResponseCacheFailedHandler {
        void handle() throws ServletException, IOException;
    }

    /**
     * Read without a lock by handle and replaced under this object's monitor by
     * swapClusterRequestDispatcher.
     */
    private volatile ClusterRequestDispatcher clusterRequestDispatcher;

    /**
     * Set only in init; while null, requests are never forwarded to the cluster.
     */
    private ClusterServicesSelector clusterServicesSelector;

    /**
     * Replaced as a whole by setHarLogConfig; readers take one local copy.
     */
    private volatile HarLogConfig harLogConfig = new HarLogConfig();

    private volatile MessageQueueHelper messageQueueHelper;

    public ServiceDispatcherHandler(List<AbstractHandler> handlers) {
        super(handlers);
    }

    public ServiceDispatcherHandler() {
        super();
    }

    @Override
    public void init(FilterConfig configuration) {
        super.init(configuration);
        // Without a ServerConfiguration attribute, cluster forwarding stays off and the HAR log
        // and message queue settings are never pushed here.
        Object serverConfiguration = configuration.getServletContext().getAttribute(SERVER_CONFIGURATION_KEY);
        if (serverConfiguration instanceof ServerConfiguration) {
            ServerConfiguration config = (ServerConfiguration) serverConfiguration;
            // The cluster manager is both the configuration's manager and one of its listeners, so
            // later configuration changes reach it.
            ClusterManagerImpl clusterManager = new ClusterManagerImpl(this);
            config.setClusterManager(clusterManager);
            config.addListener(clusterManager);
            // Without a server, the default selector starts from an empty filter list.
            DefaultSelector selector = new DefaultSelector(getServer() == null
                    ? new ArrayList<ClusterServiceFilterTypeInfo>() : getServer().getConfig().getDefaultClusterServiceFilterTypeInfos());
            config.addListener(selector);
            clusterServicesSelector = new NoLocalSelector(selector);
            config.setHarLogConfigManager(new HarLogConfigManagerImpl(this));
            MessageQueueConfigManagerImpl messageQueueConfigManager = new MessageQueueConfigManagerImpl(this);
            config.setMessageQueueConfigManager(messageQueueConfigManager);
            config.addListener(messageQueueConfigManager);
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String baseUri = (String) request.getAttribute(BASE_URI_KEY);
        String servletPath = (String) request.getAttribute(SERVLET_PATH);
        // Requests outside baseUri + "/" are left unfinished for the other handlers. For example,
        // with baseUri "/services", "/services/a/b" matches, while "/services" and "/servicesX/a"
        // do not.
        if (baseUri == null || servletPath == null || !servletPath.startsWith(baseUri + "/")) {
            return;
        }
        ServicesContainer servicesContainer = getServicesContainer();
        if (servicesContainer == null) {
            return;
        }
        ServiceRequest serviceRequest = new ServiceRequest(request);
        String serviceName = serviceRequest.getServiceName();
        // A path with no service name is left to the other handlers.
        if (StringUtils.isEmpty(serviceName)) {
            return;
        }
        ServiceInstance instance = servicesContainer.getService(serviceName);
        // The name and the instance, which may be null, are set before any forwarding.
        RequestAttributeUtil.setServiceName(request, serviceName);
        RequestAttributeUtil.setServiceInstance(request, instance);
        // A local copy keeps a concurrent swap from changing the dispatcher between the null check
        // and the call.
        ClusterRequestDispatcher dispatcher = clusterRequestDispatcher;
        // A forwarded request gets neither an access record nor a HAR entry here.
        if (dispatcher != null && clusterServicesSelector != null
                && dispatcher.dispatcher(request, response, baseUri + "/" + serviceName, clusterServicesSelector)) {
            setHandleFinished(request);
            return;
        }
        // An unknown service that was not forwarded is left unfinished.
        if (instance == null) {
            return;
        }
        // An enabled instance that hands out its servlet is served by it (the multi-worker
        // master's instances forward through theirs; its container serves nothing itself);
        // otherwise the container serves the request.
        Servlet servlet = instance.getServlet();
        if (instance.isEnabled() && servlet != null) {
            serviceRequest.dispatcher(baseUri + "/" + serviceName);
            servlet.service(serviceRequest, response);
        } else {
            servicesContainer.service(serviceRequest, response);
        }
        // Recorded after serving, so the record holds the status the service set.
        recordAccess(request, response, serviceName, instance);
        writeHarEntry(request);
        setHandleFinished(request);
    }

    /**
     * With the HAR log enabled, a request whose URL starts with one of its monitor URLs is added
     * to the HAR file of its name in ../logs (where the management REST's logsHar resources list
     * and download them); written after the request is served, which reads the body first.
     */
    private void writeHarEntry(HttpServletRequest request) {
        HarLogConfig config = harLogConfig;
        // Nothing is written while the log is off or lists no monitor URLs.
        if (config == null || !config.enabled || config.monitorURLs == null) {
            return;
        }
        String requestURL = request.getRequestURL().toString();
        for (String monitorURL : config.monitorURLs) {
            if (StringUtils.isNotEmpty(monitorURL)
                    && (requestURL.startsWith(monitorURL) || request.getRequestURI().startsWith(monitorURL))) {
                try {
                    HttpArchiveTool.writeHarFile(request, new File("../logs", config.name + ".har"));
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }
                // Only the first matching URL counts, so a request is written once even when
                // several URLs match.
                return;
            }
        }
    }

    /**
     * The access of a service instance, handed to the server's record manager (what the request
     * statistics of the management REST, /manager/serverstatus/instancerequests, read).
     */
    private void recordAccess(HttpServletRequest request, HttpServletResponse response, String serviceName, ServiceInstance instance) {
        InstanceAccessRecordManager manager = getServer() == null ? null : getServer().getInstanceAccessRecordManager();
        if (manager == null) {
            return;
        }
        InstanceAccessRecord record = new InstanceAccessRecord();
        // Null user, address, query, component and interface become "", while method and URL are
        // taken as they are.
        record.userName = StringUtils.defaultString(request.getRemoteUser());
        record.remoteAddress = StringUtils.defaultString(request.getRemoteAddr());
        record.accessTime = System.currentTimeMillis();
        record.method = request.getMethod();
        record.requestURL = request.getRequestURL().toString();
        record.queryString = StringUtils.defaultString(request.getQueryString());
        record.instanceName = serviceName;
        record.componentType = StringUtils.defaultString(instance.getComponentType());
        record.interfaceType = StringUtils.defaultString(instance.getInterfaceType());
        record.responseCode = response.getStatus();
        manager.addInstanceAccessRecord(record);
    }

    private ServicesContainer getServicesContainer() {
        if (getServer() instanceof ServerImpl) {
            return ((ServerImpl) getServer()).getServicesContainer();
        }
        return null;
    }

    @Override
    public void update(Map conf) {
        // Only the child handlers are updated; this handler keeps no settings from conf.
        getHandlers().update(conf);
    }

    @Override
    public void destroy() {
        // Cleared before it is destroyed, so handle no longer picks up a dispatcher being torn
        // down.
        ClusterRequestDispatcher dispatcher = swapClusterRequestDispatcher(null);
        if (dispatcher != null) {
            dispatcher.destroy();
        }
        // Cleared before its destroy, which then runs at most once per helper set.
        MessageQueueHelper helper = messageQueueHelper;
        messageQueueHelper = null;
        if (helper != null) {
            helper.destroy();
        }
        super.destroy();
    }

    public ClusterRequestDispatcher getClusterRequestDispatcher() {
        return clusterRequestDispatcher;
    }

    /**
     * Sets the cluster request dispatcher and returns the one it replaces.
     */
    public synchronized ClusterRequestDispatcher swapClusterRequestDispatcher(ClusterRequestDispatcher dispatcher) {
        ClusterRequestDispatcher old = this.clusterRequestDispatcher;
        this.clusterRequestDispatcher = dispatcher;
        return old;
    }

    public HarLogConfig getHarLogConfig() {
        return harLogConfig;
    }

    public void setHarLogConfig(HarLogConfig harLogConfig) {
        this.harLogConfig = harLogConfig;
    }

    public void setMessageQueueHelper(MessageQueueHelper messageQueueHelper) {
        this.messageQueueHelper = messageQueueHelper;
    }

    /**
     * Writes the cached response (or, when it is null, the one stored in the repository under the
     * key) to the servlet response; false when there is none to copy.
     */
    public static boolean checkAndCopyResponse(CachedResponse cachedResponse, HttpServletResponse response,
            String responseKey, TempObjRepository repository) throws ServletException, IOException {
        CachedResponse cached = cachedResponse;
        // A given cached response wins; the repository is read only when it is null and both
        // repository and key are given.
        if (cached == null && repository != null && responseKey != null) {
            Object stored = repository.getArithResult(HTTP_CACHE_KEY, responseKey);
            // Anything else stored under the key counts as no cached response.
            if (stored instanceof CachedResponse) {
                cached = (CachedResponse) stored;
            }
        }
        // Once committed, the status and headers can no longer be set, so nothing is copied.
        if (cached == null || cached.response == null || response.isCommitted()) {
            return false;
        }
        HttpResponse httpResponse = cached.response;
        response.setStatus(httpResponse.code);
        if (httpResponse.headers != null) {
            for (String name : httpResponse.headers.stringPropertyNames()) {
                response.setHeader(name, httpResponse.headers.getProperty(name));
            }
        }
        // Set after the copied headers, so these fields replace any Content-Type header copied
        // above.
        if (httpResponse.contentType != null) {
            response.setContentType(httpResponse.contentType);
        }
        if (httpResponse.characterEncoding != null) {
            response.setCharacterEncoding(httpResponse.characterEncoding);
        }
        if (httpResponse.entity != null) {
            // The length comes from the stored bytes and is set before writing.
            response.setContentLength(httpResponse.entity.length);
            response.getOutputStream().write(httpResponse.entity);
        }
        // Commits the response even when there is no body.
        response.flushBuffer();
        return true;
    }
}
