/*
 * Sets up and runs the portal's web side. init connects the portal database, takes components from
 * the resulting Spring context, starts three Jersey servlets and registers security hooks, then
 * starts service checks and component lifecycles, and starts a proxy server if the settings enable
 * one. handle sends each request to a servlet by its path prefix, and after watches login and
 * logout calls. While a proxy server runs, both keep a shared ProxyCookieKeeper of session keys
 * and user details. A settings listener restarts or stops the proxy and harvests new component
 * interfaces, and destroy shuts everything down.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.components.ComponentsLifecycleMananger;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataItemComponentAware;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ServiceRequestDispatcher;
import com.torrerio.iportal.web.components.StreamStorage;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;
import com.torrerio.iportal.web.proxy.ProxyCookieTask;
import com.torrerio.iportal.web.proxy.ProxyServer;
import com.torrerio.iportal.web.proxy.ProxyServlet;
import com.torrerio.iportal.web.rest.IportalAppsJaxrsServletForJersey;
import com.torrerio.iportal.web.rest.IportalWebJaxrsServletForJersey;
import com.torrerio.iportal.web.rest.MapViewerJaxrsServletForJersey;
import com.torrerio.iportal.web.utils.CheckServiceManager;
import com.torrerio.iportal.web.utils.HarvestSingleServiceManager;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.IportalHttpHeaderSetting;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.SecurityEnviroment;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UsernamePasswordRealmListener;
import com.torrerio.services.util.ServletContextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.context.ApplicationContext;

/**
 * The setters for the stream storage helper, data publisher, lifecycle manager and proxy servlet
 * must be called before init, because init and startProxy use those fields directly.
 */
public class IportalWebHandler extends AbstractHandler {

    private IportalWebJaxrsServletForJersey iportalWebServlet;

    private IportalAppsJaxrsServletForJersey iportalAppsServlet;

    private MapViewerJaxrsServletForJersey mapViewerServlet;

    /**
     * Shared singleton builder. initSettings connects it, and destroy removes the context it built
     * under the name "iportalDatabaseContext".
     */
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();

    private DatabaseContext databaseContext;

    private ApplicationContext applicationContext;

    private PermissionDAO permissionDao;

    private UsernamePasswordRealmListener usernamePasswordRealmListener;

    private IportalSetting iportalSetting;

    private ServerConfiguration serverConfiguration;

    private CheckServiceManager checkServiceManager;

    /**
     * Defaults to the shared register but can be replaced through setLocalServicesRegister.
     * destroy clears the static instance.
     */
    private LocalServicesRegister localServicesRegister = LocalServicesRegister.getInstance();

    // bean
    private ViewerMapComponent viewerMapComponent;

    private ServiceInfoComponent serviceInfoComponent;

    private DataItemComponent dataItemComponent;

    private SceneInfoComponent sceneInfoComponent;

    private HttpServletFileStreamStorageHelper httpServletFileStreamStorageHelper;

    private ServiceRequestDispatcher serviceRequestDispatcher;

    private DataPublisher dataPublisher;

    private ComponentsLifecycleMananger componentsLifecycleMananger;

    private ProxyServer proxyServer;

    private ProxyServlet proxyServlet;

    /**
     * Stays null until startProxy first runs. handle and after read it only while proxyServer is
     * non-null, and startProxy always sets the keeper before it creates a server.
     */
    private ProxyCookieKeeper proxyCookieKeeper = null;

    private IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();

    /**
     * Holds the most recently read proxy setting. startProxy builds the server on this port, and
     * both callers pass the same port as the argument, so the two values agree.
     */
    private IportalServiceProxy serviceProxy = null;

    /**
     * Saved in init so that startProxy can still build a server later, when the settings listener
     * calls it outside init.
     */
    private ServletConfig servletConfig = null;

    /**
     * Created only on the first start of the proxy. reloadServiceProxy and destroy cancel it.
     */
    private Timer proxyCookieTimer = null;

    public IportalWebHandler(List<AbstractHandler> childrenHandlers) {
        super(childrenHandlers);
    }

    public IportalWebHandler() {
        super();
    }

    @Override
    public void init(FilterConfig filterConfig) {

        // A repeated init does nothing once both servlets exist. If only one of them was set
        // beforehand, init continues and replaces it.
        if (this.iportalWebServlet != null && this.iportalAppsServlet != null) {
            return;
        }

        // Must run first, because it fills applicationContext, iportalSetting, permissionDao and
        // the listener that the later steps read.
        initSettings(filterConfig.getServletContext());
        iportalWebServlet = new IportalWebJaxrsServletForJersey();
        iportalAppsServlet = new IportalAppsJaxrsServletForJersey();
        mapViewerServlet = new MapViewerJaxrsServletForJersey();
        checkServiceManager = new CheckServiceManager();

        try {

            ServletContext servletContext = filterConfig.getServletContext();
            // The helper, its stream storage and the publisher are stored as context attributes
            // keyed by class. This happens before the servlets initialize.
            ServletContextUtil.setAtt(servletContext, HttpServletFileStreamStorageHelper.class, httpServletFileStreamStorageHelper);
            ServletContextUtil.setAtt(servletContext, StreamStorage.class, httpServletFileStreamStorageHelper.getStreamStorage());
            ServletContextUtil.setAtt(servletContext, DataPublisher.class, this.dataPublisher);

            // Each servlet is initialized with its own result from getServletConfig.
            iportalWebServlet.init(getServletConfig(filterConfig));
            iportalAppsServlet.init(getServletConfig(filterConfig));
            mapViewerServlet.init(getServletConfig(filterConfig));

            // Both registrations hand over the same "iportalPermissionDao" bean, which
            // initSettings cast to two interfaces.
            SecurityEnviroment securityEnviroment = SecurityUtility.getSecurityEnviroment(filterConfig.getServletContext());
            securityEnviroment.addPermissionDAO(permissionDao);
            securityEnviroment.addUsernamePasswordRealmListener(usernamePasswordRealmListener);

            securityEnviroment.setSecurityBeans(this.applicationContext.getBean("iportalSecurityComponent"));
            // The unwrapped beans are kept in these fields for the harvest manager. Only the
            // interface context receives the security-wrapped versions.
            this.viewerMapComponent = (ViewerMapComponent) this.applicationContext.getBean("viewerMapComponent");
            this.serviceInfoComponent = (ServiceInfoComponent) this.applicationContext.getBean("serviceInfoComponent");
            this.dataItemComponent = (DataItemComponent) this.applicationContext.getBean("dataItemComponent");
            this.sceneInfoComponent = (SceneInfoComponent) this.applicationContext.getBean("sceneInfoComponent");
            ((DataItemComponentAware) this.componentsLifecycleMananger).setDataItemComponent(this.dataItemComponent);

            // The web and apps servlets share one context. mapViewerServlet does not receive one.
            InnerInterfaceContext interfaceContext = new InnerInterfaceContext();
            interfaceContext.setViewerMapComponent(securityEnviroment.wrap(ViewerMapComponent.class, this.viewerMapComponent));
            interfaceContext.setServiceInfoComponent(securityEnviroment.wrap(ServiceInfoComponent.class, this.serviceInfoComponent));
            interfaceContext.setDataItemComponent(securityEnviroment.wrap(DataItemComponent.class, this.dataItemComponent));
            interfaceContext.setHttpHeaderSetting(iportalSettingManager.getIportalSetting().httpHeaderSetting);
            iportalWebServlet.setInterfaceContext(interfaceContext);
            iportalAppsServlet.setInterfaceContext(interfaceContext);

            // Reads the monitor manager from the servlet context under its class name and passes
            // it to the monitor node utility.
            MonitorManager monitorManager = (MonitorManager) servletContext.getAttribute("com.torrerio.server.impl.monitor.MonitorManager");
            MonitorNodesInfoUtils.getInstance().setMonitorManager(monitorManager);

            // Starts service checking with the check section of the settings copy made in
            // initSettings.
            checkServiceManager.start(this.iportalSetting.serviceCheckSetting);

            componentsLifecycleMananger.start(getServletConfig(filterConfig));

            HarvestSingleServiceManager harvestSingleServiceManager = HarvestSingleServiceManager.getInstance();
            harvestSingleServiceManager.setServiceInfoComponent(this.serviceInfoComponent);
            harvestSingleServiceManager.setViewerMapComponent(this.viewerMapComponent);
            harvestSingleServiceManager.setSceneInfoComponent(this.sceneInfoComponent);

            // Reads the proxy setting through the manager, which initSettings fed with the server
            // configuration.
            this.serviceProxy = iportalSettingManager.getIportalSetting().serviceProxy;
            // Must be set before startProxy, which uses it when it constructs the server.
            this.servletConfig = super.getServletConfig(filterConfig);
            if (this.serviceProxy != null && this.serviceProxy.enable) {
                startProxy(serviceProxy.port);
            }

        } catch (ServletException e) {
            // A ServletException is only logged, and init returns normally. The steps after the
            // failing one do not run, and because both servlets are already set, a repeated init
            // returns at the guard.
            logger.warn(e.getMessage(), e);
        }

    }

    /**
     * On the first start it updates the proxied service URLs, takes the cookie keeper and
     * schedules expiry cleaning. On later calls it does nothing if the port is unchanged, and
     * otherwise it stops the old server and starts a new one, keeping the same timer and keeper.
     */
    private void startProxy(int port) {
        if (proxyServer == null) {
            ServiceProxiedUrlUtils proxiedInstance = ServiceProxiedUrlUtils.getInstance();
            // If no proxied URL instance exists yet, one is built from the Spring context and
            // registered for later calls.
            if (proxiedInstance == null) {
                proxiedInstance = ServiceProxiedUrlUtils.getInstance(applicationContext);
                ServiceProxiedUrlUtils.setInstance(proxiedInstance);
            }
            proxiedInstance.updateAllProxiedService();
            proxyCookieKeeper = ProxyCookieKeeper.getInstance();
            proxyCookieTimer = new Timer("Proxy_Cookie_Expire_Cleaner");
            // The first run comes after 1000*60*20 = 1,200,000 ms, which is 20 minutes, and the
            // task then repeats every 20 minutes.
            proxyCookieTimer.schedule(new ProxyCookieTask(), 1000 * 60 * 20, 1000 * 60 * 20);
        } else {
            if (port == proxyServer.getPort()) {
                return;
            } else {
                // The port has changed, for example from 8090 to 8091, so the running server is
                // stopped before a new one is built below.
                proxyServer.stop();
            }
        }
        proxyServer = new ProxyServer(proxyServlet, servletConfig, this.serviceProxy.port);
        proxyServer.start();
    }

    /**
     * Without a ServerConfiguration in the context it only logs and returns, leaving the settings,
     * database and Spring context fields unset.
     */
    private void initSettings(ServletContext servletContext) {
        serverConfiguration = (ServerConfiguration) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.ServerConfiguration");
        if (serverConfiguration == null) {
            logger.debug("No ServerConfiguration found in servlet context");
            return;
        }
        // Builds a new IportalSetting from the configuration's setting, and the rest of the
        // handler works from that copy.
        this.iportalSetting = new IportalSetting(serverConfiguration.getIportalSetting());

        databaseContextBuilder.setDataSourceConnectionPoolInfo(this.iportalSetting.dataSourceConnectionPoolInfo);
        databaseContextBuilder.setDatabaseContextListener(new IportalDatabaseContextListener());
        // connect must come before getIportalDatabaseContext, because the Spring bean factory is
        // taken from the connected context.
        databaseContextBuilder.connect();
        databaseContext = this.databaseContextBuilder.getIportalDatabaseContext();

        this.applicationContext = this.databaseContext.getBeanFactory();

        this.permissionDao = (PermissionDAO) applicationContext.getBean("iportalPermissionDao");
        // The same bean is looked up again and cast to the realm listener interface, so it must
        // implement both types.
        this.usernamePasswordRealmListener = (UsernamePasswordRealmListener) this.applicationContext
                .getBean("iportalPermissionDao");

        localServicesRegister.setIportalDatabaseContext(databaseContextBuilder.getIportalDatabaseContext());
        localServicesRegister.setIportalSetting(this.iportalSetting);

        // Registering the listener lets later setting updates reach reloadServiceProxy and the
        // interface harvesting.
        serverConfiguration.addListener(new IportalConfigListener());
        this.iportalSettingManager.setServerConfigs(serverConfiguration);
    }

    /**
     * Every matched path first registers local services and the default style map. Unmatched paths
     * return without marking the request finished, and matched ones are marked finished before
     * cookie tracking.
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String requestURI = getPathInfo(request);

        // Compares without regard to case. With context path "/iportal", both "/" and "/iportal/"
        // match here.
        if (requestURI.equalsIgnoreCase("/") || requestURI.equalsIgnoreCase(request.getContextPath() + "/")) {
            this.localServicesRegister.registLocalServicesToIPortal(request);
            this.localServicesRegister.defaultStyleMapToIPortal();
            new WebAppRequestDispatcher("/", this.iportalWebServlet).forward(request, response);
        } else if (requestURI.startsWith("/web")) {
            this.localServicesRegister.registLocalServicesToIPortal(request);
            this.localServicesRegister.defaultStyleMapToIPortal();
            new WebAppRequestDispatcher("/web", iportalWebServlet).forward(request, response);
        } else if (requestURI.startsWith("/apps")) {
            this.localServicesRegister.registLocalServicesToIPortal(request);
            this.localServicesRegister.defaultStyleMapToIPortal();
            // The viewer static check must come before the general apps forward.
            // "/apps/viewer/static/a.js" goes to mapViewerServlet with prefix "/apps/viewer",
            // while "/apps/x" goes to the apps servlet.
            if(requestURI.startsWith("/apps/viewer/static")){
                new WebAppRequestDispatcher("/apps/viewer", mapViewerServlet).forward(request, response);
            }else{
                new WebAppRequestDispatcher("/apps", iportalAppsServlet).forward(request, response);
            }
        } else if (requestURI.startsWith("/_initPortal")) {
            // This path only runs the registration. Nothing is forwarded, but the request is still
            // marked finished.
            this.localServicesRegister.registLocalServicesToIPortal(request);
            this.localServicesRegister.defaultStyleMapToIPortal();
        } else {
            return;
        }
        this.setHandleFinished(request);
        // If the response sets a session id, a new keeper entry is stored. Otherwise the entry
        // matching the request's cookies gets a fresh access time and user details.
        if (this.proxyServer != null) {
            if (StringUtils.isNotBlank(UrlTool.getResponseSessionId(response))) {
                this.storeResponseCookie(response, this.proxyCookieKeeper);
            } else {
                this.refreshRequestCookie(request, this.proxyCookieKeeper);
            }
        }
    }

    /**
     * Runs when the portal setting is updated. If the proxy is enabled, it starts it, restarts it
     * on a new port or does nothing. If it is disabled while running, it stops the server and
     * cancels the timer, while the keeper keeps its entries.
     */
    private void reloadServiceProxy() {
        this.serviceProxy = iportalSettingManager.getIportalSetting().serviceProxy;
        if (this.serviceProxy != null && this.serviceProxy.enable) {
            startProxy(serviceProxy.port);
        } else if (this.proxyServer != null) {
            proxyServer.stop();
            proxyServer = null;
            if (proxyCookieTimer != null) {
                proxyCookieTimer.cancel();
                proxyCookieTimer = null;
            }
        }
    }

    /**
     * Only while a proxy runs: a logout URI drops the caller's keeper entry, and a login URI that
     * produced a session id stores a new one.
     */
    @Override
    public void after(HttpServletRequest request, HttpServletResponse response) {
        if (proxyServer != null) {
            if (StringUtils.contains(request.getRequestURI(), "/services/security/logout")) {
                this.removeRequestCookie(request, this.proxyCookieKeeper);
            } else if (StringUtils.contains(request.getRequestURI(), "/services/security/login")) {
                if (StringUtils.isNotBlank(UrlTool.getResponseSessionId(response))) {
                    this.storeResponseCookie(response, this.proxyCookieKeeper);
                }
            }
        }
    }

    /**
     * The key is the remember-me value when the response carries one, with the entry flagged
     * rememberme. Otherwise the key is the session id, so a remember-me login is stored under one
     * key only.
     */
    private void storeResponseCookie(HttpServletResponse response, ProxyCookieKeeper cookieKeeper) {
        String sessionId = UrlTool.getResponseSessionId(response);
        if (StringUtils.isBlank(sessionId)) {
            return;
        }
        ProxyCookieContent cookieContent = new ProxyCookieContent();
        this.fillUserInfo(cookieContent);
        cookieContent.lastAccessTime = System.currentTimeMillis();
        String rmeVal = UrlTool.getRememberMeBase64(response);
        if (StringUtils.isBlank(rmeVal)) {
            cookieKeeper.putElement(sessionId, cookieContent);
        } else {
            cookieContent.rememberme = true;
            cookieKeeper.putElement(rmeVal, cookieContent);
        }
    }

    /**
     * The remember-me key is tried first. Only if it is absent does the method scan the request
     * cookies, refreshing the first one found in the keeper and ignoring the rest.
     */
    private void refreshRequestCookie(HttpServletRequest request, ProxyCookieKeeper cookieKeeper) {
        ProxyCookieContent cookieContent = null;
        String rmeVal = UrlTool.getRememberMeBase64(request);
        if (cookieKeeper.getKeyList().contains(rmeVal)) {
            cookieContent = cookieKeeper.getValue(rmeVal);
            cookieContent.lastAccessTime = System.currentTimeMillis();
            this.fillUserInfo(cookieContent);
            cookieKeeper.putElement(rmeVal, cookieContent);
        }
        if (cookieContent == null) {
            List<String> list = UrlTool.getRequestCookies(request);
            String key = null;
            for (String sessionId : list) {
                if (cookieKeeper.getKeyList().contains(sessionId)) {
                    key = sessionId;
                    cookieContent = cookieKeeper.getValue(sessionId);
                    break;
                }
            }
            if (cookieContent != null) {
                cookieContent.lastAccessTime = System.currentTimeMillis();
                this.fillUserInfo(cookieContent);
                cookieKeeper.putElement(key, cookieContent);
            }
        }
    }

    /**
     * Removes the remember-me entry when that cookie is present. Otherwise it removes only the
     * first request cookie found in the keeper.
     */
    private void removeRequestCookie(HttpServletRequest request, ProxyCookieKeeper cookieKeeper) {

        String rmeVal = UrlTool.getRememberMeBase64(request);
        if (!StringUtils.isNotBlank(rmeVal)) {
            List<String> list = UrlTool.getRequestCookies(request);
            for (String sessionId : list) {
                if (cookieKeeper.getKeyList().contains(sessionId)) {
                    cookieKeeper.removeElement(sessionId);
                    break;
                }
            }
        } else {
            cookieKeeper.removeElement(rmeVal);
        }
    }

    /**
     * Takes the user from the Shiro subject bound to the current thread. With no subject,
     * principal or user, the content keeps its earlier name and roles, so a refresh then only
     * updates the access time.
     */
    private void fillUserInfo(ProxyCookieContent cookieContent) {
        Subject subject = ThreadContext.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            User user = Manager.getInstance().getUser(subject.getPrincipal().toString());
            if (user != null) {
                cookieContent.userName = user.name;
                if (user.roles != null) {
                    int length = user.roles.length;
                    // The roles go into a new array, so later changes to the user's own array do
                    // not alter the stored content.
                    cookieContent.roles = new String[length];
                    System.arraycopy(user.roles, 0, cookieContent.roles, 0, length);
                }
            }
        }
    }

    /**
     * Components stop before the database context is removed, and the proxy server stops before
     * its cookie keeper is destroyed.
     */
    @Override
    public void destroy() {
        this.componentsLifecycleMananger.stop();
        checkServiceManager.dispose();
        databaseContextBuilder.getDatabaseContextContainer().destroyAndRemove("iportalDatabaseContext");
        LocalServicesRegister.setInstance(null);
        if (this.proxyServer != null) {
            proxyServer.stop();
        }
        if (this.proxyCookieKeeper != null) {
            this.proxyCookieKeeper.destroy();
        }
        if (this.proxyCookieTimer != null) {
            this.proxyCookieTimer.cancel();
        }
        super.destroy();
    }

    /**
     * Reacts to configuration changes after init: portal setting updates reload the proxy, and
     * component additions or updates harvest interfaces.
     */
    private class IportalConfigListener extends AbstractServerConfigurationListener {

        @Override
        public void onIportalSettingUpdated(IportalSetting iportalSetting) {
            reloadServiceProxy();
        }

        @Override
        public void onComponentSettingAdded(ComponentSetting componentSetting) {
            HarvestSingleServiceManager harvestSingleServiceManager = HarvestSingleServiceManager.getInstance();
            // StringUtils.split returns null for null input and drops empty tokens. For name "m"
            // and interfaces "rest,wms", it harvests "m/rest" and "m/wms".
            String[] interfaceNames = StringUtils.split(componentSetting.interfaceNames, ",");
            if (interfaceNames != null) {
                for (String interfaceName : interfaceNames) {
                    harvestSingleServiceManager.harvest(componentSetting.name + "/" + interfaceName);
                }
            }
        }

        @Override
        public void onComponentSettingUpdated(ComponentSetting oldComponentSetting, ComponentSetting newComponentSetting) {
            HarvestSingleServiceManager harvestSingleServiceManager = HarvestSingleServiceManager.getInstance();
            String[] oldInterfaceNames = StringUtils.split(oldComponentSetting.interfaceNames, ",");
            String[] newInterfaceNames = StringUtils.split(newComponentSetting.interfaceNames, ",");

            // Only names missing from the old list are harvested, and removed names cause no
            // action. Old "a,b" and new "b,c" harvest just "name/c".
            List<String> oldInterfaceNameList = oldInterfaceNames == null ? Collections.<String>emptyList()
                    : Arrays.asList(oldInterfaceNames);
            if (newInterfaceNames != null) {
                for (String interfaceName : newInterfaceNames) {
                    if (!oldInterfaceNameList.contains(interfaceName)) {
                        harvestSingleServiceManager.harvest(newComponentSetting.name + "/" + interfaceName);
                    }
                }
            }
        }
    }

    /**
     * Gives the servlets the security-wrapped components and the HTTP header setting, looked up by
     * type.
     */
    private static class InnerInterfaceContext implements InterfaceContext {

        private ViewerMapComponent viewerMapComponent = null;

        private ServiceInfoComponent serviceInfoComponent = null;

        private DataItemComponent dataItemComponent = null;

        private IportalHttpHeaderSetting httpHeaderSetting = null;

        private void setViewerMapComponent(ViewerMapComponent viewerMapComponent) {
            this.viewerMapComponent = viewerMapComponent;
        }

        public void setDataItemComponent(DataItemComponent dataItemComponent) {
            this.dataItemComponent = dataItemComponent;
        }

        private void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
            this.serviceInfoComponent = serviceInfoComponent;
        }

        private void setHttpHeaderSetting(IportalHttpHeaderSetting httpHeaderSetting) {
            this.httpHeaderSetting = httpHeaderSetting;
        }

        @Override
        public <T> List<T> getComponents(Class<T> componentType) {
            return null;
        }

        @Override
        public <T> T getConfig(Class<T> componentConfigType) {
            if (componentConfigType.isAssignableFrom(ViewerMapComponent.class)) {
                return componentConfigType.cast(this.viewerMapComponent);
            } else if (componentConfigType.isAssignableFrom(ServiceInfoComponent.class)) {
                return componentConfigType.cast(this.serviceInfoComponent);
            } else if (componentConfigType.isAssignableFrom(DataItemComponent.class)) {
                return componentConfigType.cast(this.dataItemComponent);
            } else if (componentConfigType.isAssignableFrom(IportalHttpHeaderSetting.class)) {
                return componentConfigType.cast(this.httpHeaderSetting);
            }
            return null;
        }

    }

    /**
     * Must be set before init, which reads this helper's stream storage.
     */
    public void setHttpServletFileStreamStorageHelper(HttpServletFileStreamStorageHelper httpServletFileStreamStorageHelper) {
        this.httpServletFileStreamStorageHelper = httpServletFileStreamStorageHelper;
    }

    public void setLocalServicesRegister(LocalServicesRegister localServicesRegister) {
        this.localServicesRegister = localServicesRegister;
    }

    /**
     * A servlet set here is kept only if iportalAppsServlet is also already set. Otherwise init
     * creates a new one over it.
     */
    public void setIportalWebServlet(IportalWebJaxrsServletForJersey iportalWebServlet) {
        this.iportalWebServlet = iportalWebServlet;
    }

    public void setServiceRequestDispatcher(ServiceRequestDispatcher serviceRequestDispatcher) {
        this.serviceRequestDispatcher = serviceRequestDispatcher;
    }

    public void setDataPublisher(DataPublisher dataPublisher) {
        this.dataPublisher = dataPublisher;
    }

    /**
     * The manager must also implement DataItemComponentAware, because init casts it to that type.
     */
    public void setComponentsLifecycleMananger(ComponentsLifecycleMananger componentsLifecycleMananger) {
        this.componentsLifecycleMananger = componentsLifecycleMananger;
    }

    /**
     * The same servlet is passed to every ProxyServer that startProxy builds, including after a
     * port change.
     */
    public void setProxyServlet(ProxyServlet proxyServlet) {
        this.proxyServlet = proxyServlet;
    }

}
