/*
 * Acts as the server's central object, tying a service beans manager, a services container and the
 * live Config to monitors, cluster and proxy reporters, relay services and data deployment. A
 * constructor or the setters supply collaborators, and init builds whatever was not injected and
 * registers the listeners. start then runs doStart, which loads the config into the beans,
 * rebuilds the cluster service filters, begins monitoring and sets started. Config changes reach
 * applyConfigUpdate or synchronizeConfigUpdate, and both do nothing until started is true. One
 * reentrant lock serializes start, stop, reset, config updates and most bean-manager calls.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.DataDeploy;
import com.torrerio.server.api.DataFileMonitor;
import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.api.ProxyNodeManager;
import com.torrerio.server.api.ProxyServiceManager;
import com.torrerio.server.api.Server;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceMetadataManager;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.impl.control.ClusterMembersChangeListener;
import com.torrerio.server.impl.control.DataDeployImpl;
import com.torrerio.server.impl.control.DataFileMonitorImpl;
import com.torrerio.server.impl.control.DatasCollect;
import com.torrerio.server.impl.monitor.ServerMonitor;
import com.torrerio.server.impl.monitor.ServiceAccessMonitor;
import com.torrerio.server.impl.proxy.DefaultProxyNodeManager;
import com.torrerio.server.impl.proxy.DefaultProxyNodeReporterManager;
import com.torrerio.server.impl.proxy.DefaultProxyServiceManager;
import com.torrerio.server.impl.relay.DefaultRelayServiceManager;
import com.torrerio.server.impl.relay.RelayServiceManager;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.dataflow.DataFlowServiceFactory;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.providers.AbstractWorkspaceUpdateListener;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletConfig;

import org.apache.commons.lang3.StringUtils;
import org.geotools.referencing.factory.DeferredAuthorityFactory;
import org.slf4j.cal10n.LocLogger;

/**
 * Nearly every operation that reads or changes the bean manager takes the lock, so none of them
 * interleaves with a start, stop, reset or config update; listServiceInstances,
 * getAllServiceSetting and the plain getters read without it.
 */
public class ServerImpl implements Server {

    /**
     * Log messages are looked up by key in this bundle, both by string keys and through the
     * Resource constants.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(ServiceBeanBuilder.class, resourceManager);

    /**
     * A copy of config taken at init and again after each applied update; applyConfigUpdate
     * compares it with the newly loaded config to decide whether deployment must be synchronized.
     */
    private Config configSnapshot;
    /**
     * The live config that init attaches its listeners to; getConfig returns this same reference
     * under the lock.
     */
    private Config config;

    /**
     * doStart gives it a listener that passes each changed workspace file name to
     * deploy.updateWorkspace, and starts it with the cluster data sync interval; doStop disposes
     * it.
     */
    private DataFileMonitor workspaceFileMonitor = new DataFileMonitorImpl();
    /**
     * Set true near the end of doStart and false as the first step of doStop; both config update
     * paths return at once while it is false, so changes before start or after stop are dropped.
     */
    private boolean started;

    // 缓存集群过滤器
    private Map<String, ClusterServiceFilter> clusterServiceFilters;

    /**
     * Reentrant because locked methods call other locked methods on the same thread, e.g.
     * applyConfigUpdate calls listAvailableServiceNames, which takes the lock again.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Read from the servlet context in init; it is the prefix for the reporting keeper and the
     * middle part of the URI built by getUriRoot.
     */
    private String contextPath = null;

    // 数据部署类
    private DataDeploy deploy;

    // 缓存原生服务域名端口等信息
    private volatile WebappHostInfo webappHostInfo = null;

    /**
     * May be injected before init; otherwise init builds a DefaultServiceBeansManager seeded with
     * the global properties.
     */
    private ServiceBeansManager serviceBeansManager;
    /**
     * Wraps the bean manager: doStart hands it the whole config through loadConfig and
     * applyConfigUpdate passes later changes through updateConfig.
     */
    private ServiceBeansConfigurator beansConfigurator;
    private ServicesContainer servicesContainer;

    /**
     * Created in init from the config's instance access DB connect string; it owns the access
     * counters and the access record manager.
     */
    private ServerMonitor serverMonitor = null;
    /**
     * Created with the object, not by init, so the constructors and reset all reuse the same proxy
     * managers.
     */
    private ProxyNodeManager proxyNodeManager = new DefaultProxyNodeManager();
    private ProxyServiceManager proxyServiceManager = new DefaultProxyServiceManager();


    // 集群信息汇报
    private DefaultClusterReporterManager clusterReporterManager;

    /**
     * Only stored and returned here.
     */
    private WorkersInfoContainer workersInfoContainer;

    // 网关节点信息汇报
    private DefaultProxyNodeReporterManager proxyNodeReporterManager = new DefaultProxyNodeReporterManager(this);
    /**
     * Null until init builds it from the relay service setting.
     */
    private DefaultRelayServiceManager relayServiceManager = null;

    // 代理别名配置
    private ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();
    /**
     * Keyed by the context path; it holds the service token and its service info listener triggers
     * cluster reports.
     */
    private ReportingInfoKeeper reportingInfoKeeper;
    /**
     * Registered as a listener on the services container; getAllServiceSetting reads its instance
     * infos.
     */
    private InstanceInfoManager instanceInfoManager;
    /**
     * Optional and injected only through the setter; start and applied updates refresh it only
     * when it is set.
     */
    private ServiceMetadataManager serviceMetadataManager;

    private ServletConfig servletConfig;
    /**
     * May stay null when the factory yields none or its startup throws.
     */
    private DataFlowServiceServer dataFlowServiceServer;
    /**
     * When false, init skips the ConfigChangeListener but still registers the writer listener that
     * calls synchronizeConfigUpdate.
     */
    private boolean configListenerEnabled = true;

    // 是否开启了多服务节点
    private boolean multiWorkerMode;


    /**
     * Leaves everything unset and does not call init; a caller must set config and servlet config
     * first, since init dereferences both, and then call init.
     */
    public ServerImpl() {
    }

    /**
     * Runs init straight away, so collaborators set afterwards through setters do not replace the
     * defaults init has built.
     */
    public ServerImpl(Config config, ServletConfig servletConfig, boolean configListenerEnabled) {
        this();
        this.config = config;
        this.servletConfig = servletConfig;
        this.configListenerEnabled = configListenerEnabled;
        init();
    }

    @Override
    public Server setServiceBeansManager(ServiceBeansManager stubBeansManager) {
        this.serviceBeansManager = stubBeansManager;
        return this;
    }

    @Override
    public Server setServicesContainer(ServicesContainer servicesContainer) {
        this.servicesContainer = servicesContainer;
        return this;
    }

    @Override
    public Server setWorkersInfoContainer(WorkersInfoContainer workersInfoContainer) {
        this.workersInfoContainer = workersInfoContainer;
        return this;
    }

    @Override
    public Server setConfig(Config config) {
        this.config = config;
        return this;
    }

    @Override
    public Server setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        return this;
    }

    @Override
    public final void init() {
        instanceInfoManager = new InstanceInfoManager();
        if (servicesContainer == null) {

            // A default container rooted at "/services" is made and initialized only when none was
            // injected.
            servicesContainer = new DefaultServicesContainer("/services");
            servicesContainer.init(servletConfig);
        }
        servicesContainer.addListener(instanceInfoManager);
        // the data flow server of iserver-dataflow.xml in the config directory
        try {
            // Only a RuntimeException is caught here, so a data flow server that fails to start is
            // logged and the rest of init still runs.
            dataFlowServiceServer = new DataFlowServiceFactory(servletConfig).newDataFlowServiceServer();
            if (dataFlowServiceServer != null) {
                dataFlowServiceServer.start();
            }
        } catch (RuntimeException e) {
            logger.warn("DataflowServer init failed.", e);
        }
        // The same property map seeds a new default component container or updates an injected
        // manager, so both routes start from identical global properties.
        Map<String, String> globalProperties = DefaultServiceBeansManager.replaceContextPath(config.getProperties());
        if (serviceBeansManager == null) {
            serviceBeansManager = new DefaultServiceBeansManager(
                    new ServiceBeanBuilder(),
                    new DefaultGeneralComponentContainer(globalProperties));
        } else {
            serviceBeansManager.updateGlobalProperties(globalProperties);
        }
        // Copied instead of shared so that later edits to config do not alter the baseline that
        // applyConfigUpdate compares against.
        configSnapshot = config.copy();
        multiWorkerMode = isMultiWorkerEnabled(configSnapshot);
        serviceBeansManager.setServicesContainer(servicesContainer);
        beansConfigurator = new ServiceBeansConfigurator(serviceBeansManager);
        contextPath = servletConfig.getServletContext().getContextPath();
        reportingInfoKeeper = new ReportingInfoKeeper(contextPath);
        reportingInfoKeeper.onServiceTokenUpdated(config.getServiceToken());
        // Any change in service info reported by the keeper triggers a fresh run of the cluster
        // reporters.
        reportingInfoKeeper.setServiceInfoListener(new ReportingInfoKeeper.ServiceInfoListener() {
            @Override
            public void onServiceInfoUpdated(ServiceInfo[] serviceInfos) {
                executeClusterReporters();
            }
        });
        servicesContainer.addListener(reportingInfoKeeper);
        if (configListenerEnabled) {
            ConfigListener configListener = new ConfigChangeListener(this);
            config.addListener(configListener);
        }
        // Changes written through the config writer take the lighter path, which only resyncs
        // deployment and reports to the cluster without reloading the beans.
        config.getWriter().addListener(new ConfigListener() {
            @Override
            public void handleChange(Config config) {
                synchronizeConfigUpdate(config);
            }
        });
        DataDeployImpl dataDeploy = new DataDeployImpl();
        dataDeploy.setServer(this);
        deploy = dataDeploy;
        // Access counting depends on this monitor, so incrementAccessCount and getServicesLoad
        // only work once init has run.
        serverMonitor = new ServerMonitor(config.getInstanceAccessDBConnectString());
        proxyAliasesSetting = config.getProxyAliasesSetting();
        relayServiceManager = new DefaultRelayServiceManager(config.getRelayServiceSetting());
    }

    protected ServiceBeansConfigurator getBeansConfigurator() {
        return beansConfigurator;
    }

    protected void setBeansConfigurator(ServiceBeansConfigurator beansConfigurator) {
        this.beansConfigurator = beansConfigurator;
    }

    protected WebappHostInfo getWebappHostInfo() {
        return webappHostInfo;
    }

    protected void setWebappHostInfo(WebappHostInfo webappHostInfo) {
        this.webappHostInfo = webappHostInfo;
    }

    protected ReportingInfoKeeper getReportingInfoKeeper() {
        return reportingInfoKeeper;
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return proxyAliasesSetting;
    }

    @Override
    public void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
        // Once the aliases change, the proxy node reporters are rebuilt so they report the new
        // setting.
        this.proxyAliasesSetting = proxyAliasesSetting;
        //刷新proxyNodeReporters
        this.getProxyNodeReporterManager().refreshProxyNodeReporter();
    }

    @Override
    public ProxyNodeManager getProxyNodeManager() {
        return proxyNodeManager;
    }

    @Override
    public ProxyServiceManager getProxyServiceManager() {
        return proxyServiceManager;
    }

    @Override
    public DataFileMonitor getWorkspaceFileMonitor() {
        return workspaceFileMonitor;
    }

    /**
     * Taking the lock makes the caller wait for any running start, stop or update; it still
     * returns the shared reference, not a copy.
     */
    @Override
    public Config getConfig() {
        try {
            lock.lock();
            return config;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void start() {
        try {
            lock.lock();
            doStart();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void stop() {
        try {
            lock.lock();
            logger.info(resourceManager.getMessage(Resource.ServerImpl_stop));
            doStop();
            dispose();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void reset() {
        lock.lock();
        try {
            doStop();
            doStart();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ServiceBeansManager getServiceBeansManager() {
        return serviceBeansManager;
    }

    @Override
    public Map<String, Object> listServiceInstances() {
        return serviceBeansManager.listServiceInstances();
    }

    @Override
    public Map<String, Object> listAvailableServiceInstances() {
        try {
            lock.lock();
            return getAvailableServiceInstances();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Set<String> listAvailableServiceNames() {
        try {
            lock.lock();
            return serviceBeansManager.listAvailableServiceNames();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void incrementAccessCount(String instanceName, long num, long gap) {
        serverMonitor.getInstanceAccessCounterContainer().incrementAccessCount(instanceName, num, gap);
    }

    public ServiceAccessMonitor[] getAllCounters() {

        return serverMonitor.getInstanceAccessCounterContainer().getAllCounters();

    }

    @Override
    public ServicesLoad getServicesLoad() {
        return serverMonitor.getInstanceAccessCounterContainer().getServicesLoad();
    }

    /**
     * Returns a copy taken under the lock, so a later rebuild that swaps the map does not change
     * what the caller holds.
     */
    public Map<String, ClusterServiceFilter> getAllClusterServiceFilter() {
        try {
            lock.lock();
            return new HashMap<>(this.clusterServiceFilters);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateServiceStatus(Object source, String serviceName, boolean enabled) {
        if (enabled) {
            enableServices(serviceName);
        } else {
            disableServices(serviceName);
        }
        return true;
    }

    @Override
    public void removeServices(String... instanceNames) {
        lock.lock();
        try {
            serviceBeansManager.removeServices(instanceNames);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<String> disableServices(String... instanceNames) {
        List<String> disabledServices = null;
        lock.lock();
        try {
            serviceBeansManager.disableServices(instanceNames);
        } finally {
            lock.unlock();
        }
        return disabledServices;
    }

    @Override
    public void enableServices(String... instanceNames) {
        lock.lock();
        try {
            serviceBeansManager.enableServices(instanceNames);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<InstanceInfo> getAllServiceSetting() {
        return instanceInfoManager.getInstanceInfos();
    }

    @Override
    public Map<String, Object> getAllComponents() {
        lock.lock();
        try {
            return serviceBeansManager.getAllComponents();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void updateGlobalProperties(Map<String, String> globalProperties) {
        lock.lock();
        try {
            serviceBeansManager.updateGlobalProperties(globalProperties);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Map<String, Object> getAllProviders() {
        lock.lock();
        try {
            return serviceBeansManager.getAllProviders();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public WebappHostInfo getWebAppHostInfo() {
        return webappHostInfo;
    }

    @Override
    public DataDeploy getDeploy() {
        return deploy;
    }

    @Override
    public InstanceAccessRecordManager getInstanceAccessRecordManager() {
        return this.serverMonitor.getInstanceAccessRecordManager();
    }

    /**
     * The server of the data flow services of this server (made at init from iserver-dataflow.xml);
     * null where none could be made.
     */
    public DataFlowServiceServer getDataFlowServiceServer() {
        return dataFlowServiceServer;
    }

    protected ServerMonitor getServerMonitor() {
        return serverMonitor;
    }

    public ServicesContainer getServicesContainer() {
        return servicesContainer;
    }

    public void deployInstance(String instanceName, String... filePaths) {
        this.deploy.deployInstance(instanceName, filePaths);
    }

    public void updateComponentSetting(String componentName, ComponentSetting componentSetting) {
        // Null interface name fields are set to empty strings on the caller's object before it
        // reaches the manager; the same happens for component setting sets and for added settings.
        if (componentSetting.disabledInterfaceNames == null) {
            componentSetting.disabledInterfaceNames = "";
        }
        if (componentSetting.interfaceNames == null) {
            componentSetting.interfaceNames = "";
        }
        lock.lock();
        try {
            serviceBeansManager.updateComponentSetting(componentName, componentSetting);
        } finally {
            lock.unlock();
        }
    }


    public void updateInterfaceSetting(String interfaceSettingName, InterfaceSetting interfaceSetting) {
        lock.lock();
        try {
            serviceBeansManager.updateInterfaceSetting(interfaceSettingName, interfaceSetting);
        } finally {
            lock.unlock();
        }
    }

    /**
     * An InvalidConfigException from the manager propagates to the caller after the finally block
     * has released the lock.
     */
    public void updateProviderSetting(String providerSettingName, ProviderSetting providerSetting) throws InvalidConfigException {
        lock.lock();
        try {
            serviceBeansManager.updateProviderSetting(providerSettingName, providerSetting);
        } finally {
            lock.unlock();
        }
    }

    public void updateProviderSettingSet(String providerSettingSetName, ProviderSettingSet pointProviderSettingSet) {
        lock.lock();
        try {
            serviceBeansManager.updateProviderSettingSet(providerSettingSetName, pointProviderSettingSet);
        } finally {
            lock.unlock();
        }
    }

    public void updateComponentSettingSet(String componentSettingSetName, ComponentSettingSet componentSettingSet) {
        if (componentSettingSet.disabledInterfaceNames == null) {
            componentSettingSet.disabledInterfaceNames = "";
        }
        if (componentSettingSet.interfaceNames == null) {
            componentSettingSet.interfaceNames = "";
        }

        lock.lock();
        try {
            serviceBeansManager.updateComponentSettingSet(componentSettingSetName, componentSettingSet);
        } finally {
            lock.unlock();
        }
    }

    public void addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        lock.lock();
        try {
            serviceBeansManager.addProviderSettingSet(providerSettingSet);
        } finally {
            lock.unlock();
        }
    }

    public void addComponentSettingSet(ComponentSettingSet componentSettingSet) {
        if (componentSettingSet.disabledInterfaceNames == null) {
            componentSettingSet.disabledInterfaceNames = "";
        }
        if (componentSettingSet.interfaceNames == null) {
            componentSettingSet.interfaceNames = "";
        }

        lock.lock();
        try {
            serviceBeansManager.addComponentSettingSet(componentSettingSet);
        } finally {
            lock.unlock();
        }
    }

    public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        lock.lock();
        try {
            serviceBeansManager.addProviderSetting(providerSetting);
        } finally {
            lock.unlock();
        }
    }

    public void addComponentSetting(ComponentSetting componentSetting) {
        if (componentSetting.disabledInterfaceNames == null) {
            componentSetting.disabledInterfaceNames = "";
        }
        if (componentSetting.interfaceNames == null) {
            componentSetting.interfaceNames = "";
        }

        lock.lock();
        try {
            serviceBeansManager.addComponentSetting(componentSetting);
        } finally {
            lock.unlock();
        }
    }

    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        lock.lock();
        try {
            serviceBeansManager.addInterfaceSetting(interfaceSetting);
        } finally {
            lock.unlock();
        }
    }

    public void removeProviderSetting(String providerName) {
        lock.lock();
        try {
            serviceBeansManager.removeProviderSetting(providerName);
        } finally {
            lock.unlock();
        }
    }

    public void removeInterfaceSetting(String interfaceName) {
        lock.lock();
        try {
            serviceBeansManager.removeInterfaceSetting(interfaceName);
        } finally {
            lock.unlock();
        }
    }

    public void removeProviderSettingSet(String providerSettingSetName) {
        lock.lock();
        try {
            serviceBeansManager.removeProviderSettingSet(providerSettingSetName);
        } finally {
            lock.unlock();
        }
    }

    public void removeComponentSettingSet(String componentSettingSetName) {
        lock.lock();
        try {
            serviceBeansManager.removeComponentSettingSet(componentSettingSetName);
        } finally {
            lock.unlock();
        }
    }

    public void removeComponentSetting(String componentSettingName) {
        lock.lock();
        try {
            serviceBeansManager.removeComponentSetting(componentSettingName);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Not locked itself; stop calls it while holding the lock. A failure to stop the data flow
     * server is logged and swallowed because it is the last step.
     */
    public void dispose() {
        this.deploy.dispose();
        if (this.serverMonitor != null) {
            this.serverMonitor.dispose();
        }
        serviceBeansManager.dispose();
        if (this.clusterReporterManager != null) {
            this.clusterReporterManager.dispose();
        }
        this.proxyNodeReporterManager.dispose();
        this.proxyNodeManager.dispose();
        this.relayServiceManager.dispose();
        // Runs after every manager is disposed, so no component still needs the SQLite driver at
        // this point.
        SQLiteUtil.deregisterDriver();
        if (this.dataFlowServiceServer != null) {
            try {
                this.dataFlowServiceServer.stop();
            } catch (Exception e) {
                logger.warn("DataflowServer stop failed.", e);
            }
        }
    }

    @Override
    public Map<String, String> getGlobalProperties() {
        try {
            lock.lock();
            return serviceBeansManager.getGlobalProperties();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies the map, changes the copy and pushes it back whole; for example, with "a"="1"
     * present, setting "a" to "2" pushes the new map and returns "1", and for a new key it returns
     * null.
     */
    public String setGlobalProperty(String key, String value) {
        try {
            lock.lock();
            Map<String, String> globalProperties = new HashMap<String, String>(serviceBeansManager.getGlobalProperties());
            String preValue = globalProperties.put(key, value);
            serviceBeansManager.updateGlobalProperties(globalProperties);
            return preValue;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Pushes an update only when at least one key existed; for keys ("x","y") with only "y"
     * present it removes "y" and updates once, and with neither present it makes no call.
     */
    public void removeGlobalProperties(String... keys) {
        try {
            lock.lock();
            Map<String, String> globalProperties = new HashMap<String, String>(serviceBeansManager.getGlobalProperties());
            boolean removeFlag = false;
            for (String key : keys) {
                boolean containsKey = globalProperties.containsKey(key);
                if (containsKey) {
                    removeFlag = true;
                    globalProperties.remove(key);
                }
            }
            if (removeFlag) {
                serviceBeansManager.updateGlobalProperties(globalProperties);
            }
        } finally {
            lock.unlock();
        }
    }

    public ClusterReporterManager getClusterReporterManager() {
        return clusterReporterManager;
    }

    @Override
    public ProxyNodeReporterManager getProxyNodeReporterManager() {
        return this.proxyNodeReporterManager;
    }

    public RelayServiceManager getRelayServiceManager() {
        return this.relayServiceManager;
    }

    public void updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting) {
        this.serverMonitor.updateEmailNotifierSetting(emailNotifierSetting);
    }

    public void processingRequest(long originalResult, long result) {
        this.serverMonitor.getInstanceAccessCounterContainer().processingRequest(originalResult, result);
    }

    /**
     * Orders reporters by address and token joined as one string, so address "h1" with token "t"
     * sorts as "h1t"; a null field joins as the text "null".
     */
    private static class ReporterComparator implements Comparator<ReporterSetting> {

        @Override
        public int compare(ReporterSetting o1, ReporterSetting o2) {
            return (o1.address + o1.token).compareTo(o2.address + o2.token);
        }
    }

    /**
     * 服务配置文件发生改变，进行配置的更新。
     */
    void applyConfigUpdate(Config config) {
        try {
            lock.lock();
            if (!started) {
                return;
            }
            try {
                // A reload failure is ignored and the update carries on with whatever config
                // currently holds.
                config.reload();
            } catch (InvalidConfigException e) {
                //ignore error
            }
            beansConfigurator.updateConfig(config);
            rebuildClusterServiceFilters(config);
            //剔除顺序对比
            ReporterComparator comparator = new ReporterComparator();
            // Sorts the snapshot's list and the new list in place with the same comparator before
            // ConfigUpdateUtil compares them.
            Collections.sort(configSnapshot.getRepoterSettings(), comparator);
            Collections.sort(config.getRepoterSettings(), comparator);
            // Built before the snapshot is replaced, since it has to compare the old snapshot with
            // the new config.
            ConfigUpdateUtil configUpdateUtil = new ConfigUpdateUtil(configSnapshot, config);

            // 集群控制信息上报
            clusterReporterManager.onClusterControllableSettingUpdated(config.getClusterControllableSetting());

            // From here on, the next update is compared against this state.
            configSnapshot = config.copy();
            if (findWebappHostInfo()) {
                updateWebappHostInfo();
            }
            // Keeps the access counters aligned with the service names that are now available.
            this.serverMonitor.getInstanceAccessCounterContainer().updateInstanceNames(serviceBeansManager.listAvailableServiceNames());
            if (configUpdateUtil.needSynchronize()) {
                // Gets a copy of the config, and the name list from listAvailableServiceNames,
                // which takes the lock again on this thread.
                deploy.synchronizeConfig(config.copy(), listAvailableServiceNames());
            }


            executeClusterReporters();
            //刷新代理相关配置
            this.proxyAliasesSetting = this.config.getProxyAliasesSetting();
            this.proxyNodeReporterManager.refreshProxyNodeReporter();
            this.relayServiceManager.refreshRelayServiceInfos(this.config.getRelayServiceSetting());
            if (serviceMetadataManager != null) {
                serviceMetadataManager.refresh();
            }
        } finally {
            lock.unlock();
        }
    }

    public void setServerConfigurationListeners(ServerConfigurationListener serverConfigurationListener) {
        this.serviceBeansManager.setServerConfigurationListeners(serverConfigurationListener);
    }

    /**
     * 服务配置文件发生改变，同步配置并执行集群控制信息上报
     */
    void synchronizeConfigUpdate(Config config) {
        try {
            lock.lock();
            if (!started) {
                return;
            }
            try {
                config.reload();
            } catch (InvalidConfigException e) {
                //ignore error
            }
            deploy.synchronizeConfig(config.copy(), listAvailableServiceNames());

            // 通知所有集群控制信息上报
            executeClusterReporters();
        } finally {
            lock.unlock();
        }
    }

    //region Start Server

    private void doStart() {

        // Runs first, so the datasource check interval is already set on WorkspaceContainer before
        // the beans load any workspaces.
        this.applyDatasourceCheckInterval(this.config.getProperties());

        // The result is kept so updateWebappHostInfo runs only after the cluster reporter manager
        // below exists, since it needs that manager.
        boolean hasHostInfo = findWebappHostInfo();
        if (getWebAppHostInfo() != null) {
            Tool.setLocalPort(String.valueOf(getWebAppHostInfo().port));
        }

        this.clusterReporterManager = new DefaultClusterReporterManager(this);

        WorkspaceContainer.addWorkspaceUpdateListener(new AbstractWorkspaceUpdateListener() {
            @Override
            public void workspaceUpdated() {
                reportingInfoKeeper.workspaceUpdated();
            }
        });

        workspaceFileMonitor.addListener(new DataFileMonitor.Listener() {
            @Override
            public void workspaceFileChanged(String fileName) {
                deploy.updateWorkspace(fileName);
            }
        });
        // Bean loading comes before the counter update, because the counters take their names from
        // the services that are now available.
        beansConfigurator.loadConfig(config);
        rebuildClusterServiceFilters(this.config);

        this.serverMonitor.getInstanceAccessCounterContainer().updateInstanceNames(serviceBeansManager.listAvailableServiceNames());
        if (hasHostInfo) {
            updateWebappHostInfo();
        }
        // Set before the monitors and reporters start, so config updates that wait on the lock
        // after this point apply in full.
        started = true;

        //开启监控服务
        this.serverMonitor.start();
        ClusterSetting clusterSetting = this.config.getClusterSetting();
        // Falls back to 30 when there is no cluster setting or no dataSyncInterval; a configured
        // value of 10 gives 10.
        int checkInterval = clusterSetting != null && clusterSetting.dataSyncInterval != null ? clusterSetting.dataSyncInterval : 30;
        Monitor clusterMonitor = MonitorFactory.getInstance();
        // Listening for cluster membership changes only happens when the factory yields a monitor.
        if (clusterMonitor != null) {
            clusterMonitor.addClusterMembersListener(new ClusterMembersChangeListener(this.deploy));
        }
        workspaceFileMonitor.startMonitor(checkInterval);
        if (clusterSetting != null) {
            // The data sync framework gets its include and exclude formats only when a cluster
            // setting exists.
            DatasCollect.init(clusterSetting.includeFormats, clusterSetting.excludeFormats);//初始化数据同步框架
        }

        // 集群控制信息上报
        clusterReporterManager.onClusterControllableSettingUpdated(this.config.getClusterControllableSetting());

        this.proxyNodeReporterManager.refreshProxyNodeReporter();
        this.proxyNodeManager.startCheckProxyNode();
        if (serviceMetadataManager != null) {
            serviceMetadataManager.refresh();
        }
    }

    /**
     * A value of " 5 " is trimmed and gives 5; "abc" logs a warning and keeps 3; a blank or
     * missing value logs info and keeps 3. The result always reaches WorkspaceContainer.
     */
    private void applyDatasourceCheckInterval(Map<String, String> props) {
        String intervalStrValue = props.get("checkDatasourceConnectionInterval");
        int checkInterval = 3;
        if (StringUtils.isNotBlank(intervalStrValue)) {
            try {
                checkInterval = Integer.parseInt(intervalStrValue.trim());
            } catch (NumberFormatException e) {
                logger.warn(resourceManager.getMessage("InvalidCheckDatasourceConnectionInterval", intervalStrValue, checkInterval));
            }
        } else {
            logger.info(resourceManager.getMessage(Resource.AbsentCheckDatasourceConnectionInterval, String.valueOf(checkInterval)));
        }
        WorkspaceContainer.setCheckDatasourceConnectionInterval(checkInterval);
    }
    //end region

    //region Stop Server

    private void doStop() {
        // Cleared first, so updates that wait on the lock held by stop or reset return without
        // acting until doStart sets it again.
        started = false;

        serviceBeansManager.stop();
        WorkspaceContainer.dispose();
        // Shuts down GeoTools deferred authority factories along with the workspaces.
        exitAuthorityFactory();
        this.workspaceFileMonitor.dispose();
    }

    /**
     * Builds a new map and assigns it only at the end, so readers never see a half-filled map.
     * Configured filters are keyed by their own names and default filters by class name.
     */
    private void rebuildClusterServiceFilters(Config config) {
        ClusterServiceConfig clusterServiceSetting = config.getClusterServiceConfig();
        // A missing cluster service config or filter list counts as no configured filters, so only
        // the defaults are registered.
        List<ClusterServiceFilterSetting> filterSettings = clusterServiceSetting == null || clusterServiceSetting.filterSettings == null ? new ArrayList<ClusterServiceFilterSetting>() : clusterServiceSetting.filterSettings;

        Map<String, ClusterServiceFilter> filters = new HashMap<String, ClusterServiceFilter>();
        for (ClusterServiceFilterSetting filterSetting : filterSettings) {
            registerClusterServiceFilter(filterSetting.filterType, filterSetting.name, filters);
        }

        List<ClusterServiceFilterTypeInfo> defaultFilters = config.getDefaultClusterServiceFilterTypeInfos();
        for (ClusterServiceFilterTypeInfo defaultFilter : defaultFilters) {
            // Default filter keys start with the character of code 0, which keeps them apart from
            // configured names that do not begin with that character.
            registerClusterServiceFilter(defaultFilter.className, String.valueOf(Character.toChars(0)) + defaultFilter.className, filters);
        }
        clusterServiceFilters = filters;
    }

    /**
     * A class that cannot be created, or that is not a ClusterServiceFilter, is skipped without a
     * log entry.
     */
    private void registerClusterServiceFilter(String className, String filterName, Map<String, ClusterServiceFilter> filters) {
        Object clusterFilter = instantiateClass(className);
        if (clusterFilter instanceof ClusterServiceFilter) {
            filters.put(filterName, (ClusterServiceFilter) clusterFilter);
        }
    }

    /**
     * Needs a public no-argument constructor; each listed reflective failure, including an
     * exception thrown by that constructor, gives null instead of propagating.
     */
    private Object instantiateClass(String controllerTypeName) {
        try {
            Class<?> clazz = Class.forName(controllerTypeName);
            Constructor<?> notifyClass = clazz.getConstructor();
            notifyClass.setAccessible(true);
            return notifyClass.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }
    //end region

    //region Comman Fun

    private Map<String, Object> getAvailableServiceInstances() {
        return serviceBeansManager.listAvailableServiceInstances();
    }

    /**
     * Requires webappHostInfo to be set and the cluster reporter manager to exist; the UID is the
     * local IP and the port, e.g. host H on port 8090 gives "H_8090".
     */
    private void updateWebappHostInfo() {
        String hostIP = Tool.getLocalHostIP();
        ClusterClientUtils.setUID(hostIP + "_" + webappHostInfo.port);
        this.clusterReporterManager.onWebappHostInfoUpdated(webappHostInfo);

    }

    /**
     * Takes the first WebappHostInfo and writes defaults into that config object: a port of -1
     * becomes 8090 and an empty scheme becomes "http". If none is found, the field keeps its
     * earlier value.
     */
    private boolean findWebappHostInfo() {
        List<HostInfo> infos = this.config.getHostInfos();
        if (infos != null) {
            for (HostInfo info : infos) {
                if (info instanceof WebappHostInfo) {
                    webappHostInfo = (WebappHostInfo) info;
                    if (webappHostInfo.port < 0) {
                        webappHostInfo.port = 8090;
                    }
                    if (StringUtils.isEmpty(webappHostInfo.protocolScheme)) {
                        webappHostInfo.protocolScheme = "http";
                    }
                    return true;
                }
            }
        }
        return false;
    }

    protected String getUriRoot(WebappHostInfo webappHostInfo) {
        String uriRoot = null;
        if (webappHostInfo != null) {
            int port = webappHostInfo.port;
            if (port < 0) {
                port = 8090;
            }
            String protocolScheme = webappHostInfo.protocolScheme;
            if (StringUtils.isEmpty(protocolScheme)) {
                protocolScheme = "http";
            }
            String hostIP = Tool.getLocalHostIP();
            ClusterClientUtils.setUID(hostIP + "_" + port);
            uriRoot = protocolScheme + "://" + hostIP + ":" + port + contextPath
                    + webappHostInfo.uriBase;

            if (!uriRoot.endsWith("/")) {
                uriRoot += "/";
            }
            ClusterClientUtils.setUriRoot(uriRoot);
        }

        return uriRoot;
    }


    private void exitAuthorityFactory() {
        DeferredAuthorityFactory.exit();
    }

    private void executeClusterReporters() {
        clusterReporterManager.executeClusterReporters();
    }

    private boolean isMultiWorkerEnabled(Config config) {
        // A missing config or multi-worker setting counts as disabled.
        return config == null ? false : (config.getMultiWorkerSetting() == null ? false : config.getMultiWorkerSetting().enabled);
    }

    public void updateServiceToken(String serviceToken) {
        // Only updates the reporting keeper; the config's token is not changed here.
        reportingInfoKeeper.onServiceTokenUpdated(serviceToken);
    }

    @Override
    public ServiceMetadataManager getServiceMetadataManager() {
        return serviceMetadataManager;
    }

    @Override
    public void setServiceMetadataManager(ServiceMetadataManager manager) {
        this.serviceMetadataManager = manager;
    }

    public boolean isMultiWorkerMode() {
        return multiWorkerMode;
    }

    //end region

    @Override
    public WorkersInfoContainer getWorkersInfoContainer() {
        return this.workersInfoContainer;
    }
}
