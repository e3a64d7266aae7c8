/*
 * Routes management requests (the path /manager, or paths beginning /manager/ or /manager.) to one
 * of two management servlets, after wiring them up once in init. init builds both servlets and
 * their dispatchers and reads shared server components from servlet-context attributes. It packs
 * those components into a DefaultInterfaceContext that the management servlet queries by type, and
 * publishes REST, statistics and published-data objects back into the servlet context. A
 * SelectForward built at the end of init sends a fixed set of paths to the JAX-RS servlet and all
 * other manager paths to the plain management servlet. handle needs init to have run first, update
 * does nothing until init completes, and destroy disposes the tile store manager.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.machinelearning.handler.MachineLearningServer;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer;
import com.torrerio.server.impl.PerformanceStatistics;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.control.ICloudNativeController;
import com.torrerio.server.impl.control.ICloudNativeControllerContainer;
import com.torrerio.server.impl.control.IServerClusterSettingController;
import com.torrerio.server.impl.control.IServerServicesSettingController;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.server.master.ProxyWorkspaceInfoGetter;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.jaxrsresources.impl.ContextAttUtil;
import com.torrerio.services.rest.jaxrsresources.impl.ManagerIndex;
import com.torrerio.services.rest.jaxrsresources.impl.PublishedDataResource;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.rest.management.PerformanceStatisticsManager;
import com.torrerio.services.rest.management.ServerManager;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.rest.servlets.JaxrsManagementServlet;
import com.torrerio.services.rest.servlets.ManagementServlet;
import com.torrerio.services.security.Manager;
import com.torrerio.services.tilesource.DefaultExportJobRunnerFactory;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileStoreManager;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.ServletContextUtils;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

public class ManagerServiceHandler extends AbstractHandler {
    /**
     * Keys looked up in the server's global properties by update; each value is a space-separated
     * list.
     */
    private static final Object deniedFileSuffixKey = "deniedFileSuffix";
    private static final Object deniedFilePatternKey = "deniedFilePattern";
    private ManagementServlet managementServlet;
    /**
     * Set only on the last line of init; it stops init from running twice and keeps update a no-op
     * until then.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private DefaultInterfaceContext interfaceContext;

    /**
     * Shared instance passed to every interface context as one of its components.
     */
    private static TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    private TileStoreManager tileStoreManager;
    private JaxrsManagementServlet jaxrsManagementServlet;
    private WebAppRequestDispatcher managementDispatcher;
    private WebAppRequestDispatcher jaxrsDispatcher;
    /**
     * Chosen between the JAX-RS dispatcher and the management dispatcher for each request;
     * assigned near the end of init, so handle depends on init.
     */
    private SelectForward selectForward;

    public ManagerServiceHandler(List<AbstractHandler> innerHandlers) {
        super(innerHandlers);
    }

    public ManagerServiceHandler() {
    }

    /**
     * Returns at once when already initialized, and also when a management servlet already exists.
     * The servlets are initialized before the interface context is built, and the context is set
     * on the management servlet only after the REST context is stored.
     */
    public void init(FilterConfig filterConfig) {
        if (initialized.get()) {
            return;
        }
        ServletConfig servletConfig = getServletConfig(filterConfig);
        if (managementServlet != null) {
            return;
        }
        managementServlet = new ManagementServlet();
        managementDispatcher = new WebAppRequestDispatcher("/manager/*", managementServlet);
        // A servlet supplied through setJaxrsManagementServlet before init is kept; otherwise a
        // default one is created here.
        if (jaxrsManagementServlet == null) {
            jaxrsManagementServlet = new JaxrsManagementServlet();
        }
        jaxrsDispatcher = new WebAppRequestDispatcher("/manager/*", jaxrsManagementServlet);

        ServletContext servletContext = filterConfig.getServletContext();

        MetaInfoContainer metaInfoContainer = (MetaInfoContainer) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer");

        WorkersInfoContainer workerInfosContainer = null;
        WorkspaceInfoGetter workspaceInfoGetter = null;
        MultiWorkerConfiguration multiWorkerConfiguration = null;

        // A ServletException from either servlet's init is only logged. The rest of init still
        // runs, builds the context and marks the handler initialized.
        try {
            managementServlet.init(servletConfig);
            Config config = HostTool.getConfig(filterConfig.getServletContext());
            managementServlet.setConfig(config);

            workerInfosContainer = getInnerBean(WorkersInfoContainer.class);
            workspaceInfoGetter = getInnerBean(WorkspaceInfoGetter.class);
            // When no bean is registered, a proxy getter built with null is used, so the interface
            // context always receives a non-null WorkspaceInfoGetter.
            if (workspaceInfoGetter == null) {
                workspaceInfoGetter = new ProxyWorkspaceInfoGetter(null);
            }
            multiWorkerConfiguration = getInnerBean(MultiWorkerConfiguration.class);
            // The ManagerIndex is added to the shared static singletons of the JAX-RS application
            // before that servlet is initialized and given the application class.
            JaxrsManagementServlet.ManagementJaxrsApplication.singletons.add(
                    new ManagerIndex(multiWorkerConfiguration, workerInfosContainer, metaInfoContainer));

            jaxrsManagementServlet.init(servletConfig);
            jaxrsManagementServlet.setJaxrsApplicationClass(JaxrsManagementServlet.ManagementJaxrsApplication.class);
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }

        // The tile store manager must exist before the interface context is created, because it is
        // passed in as one of the components.
        this.initTileStoreManager();
        // init requires getServer to return a ServerImpl; any other type fails this cast with a
        // ClassCastException.
        ServerImpl server = (ServerImpl) getServer();
        IServerManager manager = new IServerManager(server);
        Config config = server.getConfig();
        PerformanceStatistics performanceStatistics = (PerformanceStatistics) ServletContextUtils.getAttribute(
                filterConfig.getServletContext(), PerformanceStatistics.class.getName());
        PerformanceStatisticsManager performanceStatisticsManager = new PerformanceStatisticsManager(
                performanceStatistics, config.getWriter());
        // Publishes the statistics manager in the servlet context under its class, for other
        // components to read.
        ContextAttUtil.setAtt(filterConfig.getServletContext(), PerformanceStatisticsManager.class,
                performanceStatisticsManager);
        // Each lookup below returns whatever attribute is stored under its key, possibly null.
        // Nulls are passed into the interface context unchanged and are skipped by getComponents.
        ServerConfiguration serverConfiguration = (ServerConfiguration) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.ServerConfiguration");
        FileMonitor fileMonitor = (FileMonitor) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.FileMonitor");
        MonitorManager monitorManager = (MonitorManager) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.impl.monitor.MonitorManager");
        RepositoryManager repositoryManager = (RepositoryManager) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.config.RepositoryManager");
        DistributeAnalystServer distributeAnalystServer = (DistributeAnalystServer) ServletContextUtils.getAttribute(
                servletContext,
                "com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer");
        SparkServerManager sparkServerManager = (SparkServerManager) ServletContextUtils.getAttribute(
                servletContext,
                "com.torrerio.services.cluster.api.SparkServerManager");
        // This server is read under the BigDataServer key rather than under its own class name.
        DataCatalogServer bigDataServer = (DataCatalogServer) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.bigdata.datastoreserver.BigDataServer");

        StreamingServiceServer streamingServiceServer = (StreamingServiceServer) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.processing.jobserver.StreamingServiceServer");

        GeoprocessingServer geoprocessingServer = (GeoprocessingServer) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer");

        MachineLearningServer machineLearningServer = (MachineLearningServer) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.machinelearning.handler.MachineLearningServer");

        // The file manager work directory and denied-file filter are applied from the server
        // config before the management config snapshot is built.
        applyFileManagerSettings(config);
        // This snapshot holds the security, license and admin flags as they are at init; update
        // later replaces it with a freshly built one.
        com.torrerio.services.rest.management.Config managementConfig = createManagementConfig(config);
        // getComponents scans these components in this order. getConfig(ServerConfiguration.class)
        // therefore returns the first non-null component assignable to ServerConfiguration, which
        // is normally serverConfiguration.
        interfaceContext = new DefaultInterfaceContext(
                servletContext, managementConfig,
                server, manager, serverConfiguration, tileStoreManager,
                tileSourceContainer, workspaceInfoGetter,
                monitorManager, repositoryManager, multiWorkerConfiguration, distributeAnalystServer, sparkServerManager,
                bigDataServer, streamingServiceServer, geoprocessingServer, machineLearningServer, metaInfoContainer);

        RestContext restContext = createRestContext();
        ContextAttUtil.setRestContext(servletConfig.getServletContext(), restContext);
        managementServlet.setInterfaceContext(interfaceContext);

        PublishedDataResource publishedDataResource = new PublishedDataResource();
        // A separate no-security configuration is used when one is stored; otherwise the regular
        // one is used. The same choice is also passed to the cloud-native setup below.
        ServerConfiguration nosecurityServerConfiguration = (ServerConfiguration) ServletContextUtils.getAttribute(servletContext,
                "com.torrerio.server.ServerConfiguration.nosecurity");
        if (null == nosecurityServerConfiguration) {
            nosecurityServerConfiguration = serverConfiguration;
        }
        publishedDataResource.setServerConfiguration(nosecurityServerConfiguration);
        ContextAttUtil.setPublishedDataResource(servletContext, publishedDataResource);

        selectForward = new SelectForward();
        selectForward.setPrefixDispatcher(jaxrsDispatcher);
        selectForward.setDefaultDispatcher(managementDispatcher);
        // Requests for these paths go through the prefix dispatcher to the JAX-RS servlet; every
        // other manager path uses the default management dispatcher.
        selectForward.setPrefixes(
                new String[] {
                        "/manager/filemanager/uploadtasks", "/manager/serverstatus/methodstatistics", "/manager/publisheddata",
                        "/manager/multiworkers", "/manager/logsHar/data" });
        // Cloud-native settings are applied last, so they can overwrite values in the
        // configuration that was chosen above.
        initCloudNativeSettings(nosecurityServerConfiguration, sparkServerManager, fileMonitor);
        initialized.set(true);
    }

    /**
     * 云原生使用的控制器的初始化，将配置信息取得之后， 更新到ServerConfiguration之中。
     * @param config Server默认配置信息
     * @param serverManager Server管理对象，
     */
    private void initCloudNativeSettings(ServerConfiguration config, SparkServerManager serverManager, FileMonitor fileMonitor) {
        // Returns silently when there is no controller container or no controller. The two try
        // blocks are independent: a failure while applying cluster or Spark settings does not skip
        // the services controller setup. Exceptions are printed to standard error and are not
        // rethrown.
        ICloudNativeControllerContainer iCloudNativeControllerContainer = ICloudNativeControllerContainer.getICloudNativeControllerContainer();
        if (null == iCloudNativeControllerContainer) {
            return;
        }
        ICloudNativeController cloudNativeController = iCloudNativeControllerContainer.getICloudNativeController();
        if (null == cloudNativeController) {
            return;
        }

        // The controller is initialized before the null check on config, so it still starts when
        // no configuration is available.
        cloudNativeController.init();
        if (null == config) {
            return;
        }
        try {
            IServerClusterSettingController iServerClusterSettingController = cloudNativeController.getIServerClusterSettingController();
            if (iServerClusterSettingController != null) {
                ClusterSetting clusterSetting = iServerClusterSettingController.getClusterSetting();
                if (null != clusterSetting) {
                    config.updateClusterSetting(clusterSetting);
                    // A null or empty reporters list skips updateClusterReporter, leaving the
                    // reporters as updateClusterSetting left them.
                    if (null != clusterSetting.reporters && clusterSetting.reporters.size() > 0) {
                        config.updateClusterReporter(clusterSetting.reporters);
                    }
                }

                SparkServerSetting sparkServerSetting = iServerClusterSettingController.getSparkServerSetting();
                // The Spark setting is applied only when both the setting and a Spark server
                // manager are present.
                if (null != sparkServerSetting && null != serverManager) {
                    serverManager.updateSparkServerSetting(sparkServerSetting);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            IServerServicesSettingController iServerServicesController = cloudNativeController.getIServerServicesController();
            if (iServerServicesController != null) {
                // The configuration and the file monitor are set before the services controller's
                // init is called.
                iServerServicesController.setServerConfiguration(config);
                iServerServicesController.setFileMonitor(fileMonitor);
                iServerServicesController.init();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fileManagerWorkDir and deniedFiles are each applied only when present; a blank deniedFiles
     * leaves the current filter in place. deniedFiles is comma-separated and matched as a
     * case-insensitive filename suffix. For example, ".exe,.sh" denies "run.EXE" and "a.sh". Parts
     * are not trimmed, so ".exe, .sh" keeps " .sh" with its leading space.
     */
    private void applyFileManagerSettings(Config config) {
        Map properties = config.getProperties();

        if (properties.containsKey("fileManagerWorkDir")) {
            String workDir = (String) properties.get("fileManagerWorkDir");
            FileManagerUtil.getInstance().setWorkDir(workDir);
        }

        if (properties.containsKey("deniedFiles")) {
            String deniedFiles = (String) properties.get("deniedFiles");
            if (!StringUtils.isBlank(deniedFiles)) {
                FileManagerUtil.getInstance().setDeniedFileFilter(
                        new SuffixFileFilter(deniedFiles.split(","), IOCase.INSENSITIVE));
            }
        }
    }

    /**
     * Each call replaces the field with a new manager. The export job runner factory is set before
     * init is called.
     */
    private void initTileStoreManager() {
        tileStoreManager = new TileStoreManager();
        tileStoreManager.setExportJobRunnerFactory(new DefaultExportJobRunnerFactory());
        tileStoreManager.init();
    }

    private RestContext createRestContext() {
        // Builds the REST context from the ManagerConfigAppContext.xml definition path.
        return new RestContext("config/rest/ManagerConfigAppContext.xml");
    }

    /**
     * This only takes effect if called before init. init creates a servlet only when this field is
     * null and builds the dispatcher from the field at that moment.
     */
    public void setJaxrsManagementServlet(JaxrsManagementServlet jaxrsManagementServlet) {
        this.jaxrsManagementServlet = jaxrsManagementServlet;
    }

    private boolean isSecurityEnabled(Config internalConfig) {
        return internalConfig.getSecuritySetting().isSecurityEnabled;
    }

    /**
     * True when a hardware key or an offline license exists. Otherwise it is true only when an
     * express license server is configured with a non-empty address; a null server info gives
     * false.
     */
    private boolean hasLicense(Config internalConfig) {
        if (ServerLicenseChecker.isHardWareKeyExist()) {
            return true;
        } else if (ServerLicenseChecker.isOffLicenseExist()) {
            return true;
        } else {
            IExpressServerInfo expressServerInfo = internalConfig.getiExpressLicenseServer();
            if (expressServerInfo == null) {
                return false;
            }
            return !StringUtils.isEmpty(expressServerInfo.address);
        }
    }

    /**
     * Reports false when there is no security manager instance; otherwise the manager decides.
     */
    private boolean isAdminExists() {
        if (null == Manager.getInstance()) {
            logger.debug("Security Manager Instance is null.");
            return false;
        }
        return Manager.getInstance().isAdminExistsOrNot();
    }

    /**
     * "/manager" is matched case-insensitively as a whole path. "/manager/..." and "/manager.xxx"
     * are matched as case-sensitive prefixes, so "/MANAGER" is forwarded but "/MANAGER/x" is not.
     * Other paths are neither forwarded nor marked finished. The setup-admin check only affects
     * debug logging.
     */
    public void handle(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String pathInfo = getPathInfo(req);
        boolean isSetupAdminRequest = isSetupAdminRequestOrNot(req);
        if (pathInfo.startsWith("/manager/")
                || StringUtils.equalsIgnoreCase(pathInfo, "/manager")
                || pathInfo.startsWith("/manager.")) {
            if (isSetupAdminRequest) {
                logger.debug("ManagerServiceHandler.handle.isSetupAdminRequest.");
            }
            selectForward.forward(pathInfo, req, res);
            setHandleFinished(req);
        }
    }

    @Override
    public void update(Map arguments) {
        logger.debug("ManagerServiceHandler:update");
        if (!initialized.get()) {
            return;
        }
        com.torrerio.services.rest.management.Config config = createManagementConfig(getServer().getConfig());
        // A missing admin is only logged; the config is still applied.
        if (!config.adminExists) {
            logger.debug("ManagerServiceHandler.update.Config.adminNotExists");
        }
        Map globalProperties = getServer().getGlobalProperties();
        String deniedFileSuffix = (String) globalProperties.get(
                deniedFileSuffixKey);
        String[] split = org.apache.commons.lang3.StringUtils.split(deniedFileSuffix, " ");
        if (ArrayUtils.isNotEmpty(split)) {
            FileManagerUtil.getInstance().setDeniedFileSuffix(split);
        }
        String deniedFilePattern = (String) globalProperties.get(
                deniedFilePatternKey);
        split = org.apache.commons.lang3.StringUtils.split(deniedFilePattern, " ");
        if (ArrayUtils.isNotEmpty(split)) {
            FileManagerUtil.getInstance().setDeniedFilePattern(split);
        }
        // The context is updated before the servlet is notified, so the servlet reads the new
        // config when it reacts.
        interfaceContext.setConfig(config);
        managementServlet.onInterfaceContextChanged();
    }

    @Override
    public void destroy() {
        // The field is null if init never ran.
        if (tileStoreManager != null) {
            tileStoreManager.dispose();
        }
        super.destroy();
    }

    /**
     * isIExpresslicenseExists is set only on express products and otherwise keeps the Config
     * default. serverConfigPath comes from Tool.getConfigPath.
     */
    private com.torrerio.services.rest.management.Config createManagementConfig(com.torrerio.server.config.Config internalConfig) {
        com.torrerio.services.rest.management.Config config = new com.torrerio.services.rest.management.Config();
        config.accessControl = isSecurityEnabled(internalConfig);
        if (ServerLicenseChecker.isExpress()) {
            config.isIExpresslicenseExists = hasLicense(internalConfig);
        }
        config.adminExists = isAdminExists();
        config.serverConfigPath = Tool.getConfigPath();
        return config;
    }

    /**
     * Answers type-based lookups over a fixed components array. Cloning gives the context its own
     * array, so later changes to the caller's array do not affect lookups; the components
     * themselves are shared.
     */
    static class DefaultInterfaceContext implements InterfaceContext {

        private com.torrerio.services.rest.management.Config managementConfig;
        private Object[] components;
        private ServletContext servletContext;

        DefaultInterfaceContext(ServletContext servletContext, com.torrerio.services.rest.management.Config managementConfig,
                Object... components) {
            this.servletContext = servletContext;
            this.managementConfig = managementConfig;
            this.components = components.clone();
        }

        /**
         * Outside portal products, TileMaster and MapComponentHelper requests (that type or a
         * subtype) are answered from the servlet context as a one-element list, even if that
         * element is null. Otherwise it scans the array and collects every non-null component
         * whose runtime class is assignable to clz, in array order. The result is an empty list
         * when none match.
         */
        public <T> List<T> getComponents(Class<T> clz) {
            List<T> result = new ArrayList<>();
            if (!ProductTypeUtil.isPortal()) {
                if (TileMaster.class.isAssignableFrom(clz)) {
                    result.add((T) HandlerTools.getTileMasterFromServletContext(this.servletContext, TileMaster.class));
                    return result;
                } else if (MapComponentHelper.class.isAssignableFrom(clz)) {
                    result.add((T) HandlerTools.getMapComponentHelperFromServletContext(this.servletContext, MapComponentHelper.class));
                    return result;
                }
            }
            if (components == null) {
                return null;
            }
            for (Object obj : components) {
                if (obj != null && clz.isAssignableFrom(obj.getClass())) {
                    result.add((T) obj);
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        public <T> T getConfig(Class<T> clz) {
            if (clz.isAssignableFrom(com.torrerio.services.rest.management.Config.class)) {
                return (T) managementConfig;
            } else if (clz.isAssignableFrom(ServerConfiguration.class)) {
                List<ServerConfiguration> serverConfigurations = getComponents(ServerConfiguration.class);
                if (null != serverConfigurations && serverConfigurations.size() > 0) {
                    return (T) serverConfigurations.get(0);
                }
            }
            return null;
        }

        /**
         * Called by update; later getConfig calls see the new object.
         */
        public void setConfig(com.torrerio.services.rest.management.Config managementServiceConfig) {
            this.managementConfig = managementServiceConfig;
        }
    }

    /**
     * Adapts ServerImpl to the ServerManager interface used by the management layer; most methods
     * delegate directly to the server.
     */
    class IServerManager implements ServerManager {

        private ServerImpl server;

        private IServerManager(ServerImpl server) {
            this.server = server;
        }

        /**
         * Collects all instance names and asks the security manager for their authorizations in
         * one call. Each instance with a non-null entry gets its authorizeSetting replaced in
         * place; the others keep theirs. Without a security manager, the list is returned
         * unchanged.
         */
        public List<InstanceInfo> listServiceInstanceInfos() {
            List<InstanceInfo> serviceSettings = server.getAllServiceSetting();
            String[] instanceNames = new String[serviceSettings.size()];
            for (int i = 0; i < instanceNames.length; i++) {
                instanceNames[i] = serviceSettings.get(i).name;
            }
            Manager securityManager = Manager.getInstance();
            if (null == securityManager) {
                logger.debug("Security Manager Instance is null.");
                return serviceSettings;
            }
            final Map<String, AuthorizeSetting> authorisations = securityManager.getInstanceAuthorisations(instanceNames);
            IterableUtil.iterate(serviceSettings, new IterableUtil.Visitor<InstanceInfo>() {
                public boolean visit(InstanceInfo element) {
                    AuthorizeSetting settingIn = authorisations.get(element.name);
                    if (settingIn != null) {
                        element.authorizeSetting = settingIn;
                    }
                    return false;
                }
            });
            return serviceSettings;
        }

        /**
         * Restarting all instances is done by resetting the whole server.
         */
        public void restartAllServiceInstances() {
            server.reset();
        }

        public Map<String, Object> getAllProviders() {
            return server.getAllProviders();
        }

        public boolean updateServiceStatus(Object updatedComponent, String serviceId, boolean updatedEnabled) {
            return server.updateServiceStatus(updatedComponent, serviceId, updatedEnabled);
        }

        public Map<String, Object> getAllComponents() {
            return server.getAllComponents();
        }

        public List<ClusterDeployTaskInfo> getDeployInfos() {
            return server.getDeploy().getDeployInfos();
        }

        public ClusterDeployTaskInfo getDeployInfo(String deployId) {
            return server.getDeploy().getDeployInfo(deployId);
        }

        @Override
        public Config getConfig() {
            return this.server.getConfig();
        }

        @Override
        public ServerImpl getServerImpl() {
            return this.server;
        }
    }

}
