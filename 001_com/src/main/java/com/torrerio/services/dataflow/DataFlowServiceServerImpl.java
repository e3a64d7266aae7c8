/*
 * Runs the data flow WebSocket server and keeps its service registry in step with the
 * configuration held by the factory's configer. init registers each configured interface on the
 * shared DataFlowServlet, settles the listening port, then registers enabled services on their
 * interfaces and records disabled ones as placeholder instances; startServer then mounts the
 * servlet in a Jetty server on that port. The services map (keyed service/interface) and
 * interfaceSettings (keyed by interface) back the listing methods. setDataFlowServiceFactory must
 * run before init, and init before any method that reads configer or port.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.dataflow.config.DataFlowConfiger;
import com.torrerio.services.dataflow.config.DataFlowFeatureMetaData;
import com.torrerio.services.dataflow.config.DataFlowFieldInfo;
import com.torrerio.services.dataflow.config.DataFlowInterfaceSetting;
import com.torrerio.services.dataflow.config.DataFlowSSLServerSetting;
import com.torrerio.services.dataflow.config.DataFlowServerSetting;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.slf4j.cal10n.LocLogger;

/**
 * Mutating operations are synchronized on this object, while the listing methods read the maps
 * without taking that lock.
 */
public class DataFlowServiceServerImpl implements DataFlowServiceServer {
    private static final ResourceManager resourceManager = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowServiceServerImpl.class, resourceManager);

    // key: serviceName/interfaceName
    private ConcurrentHashMap<String, ServiceInstance> services = new ConcurrentHashMap<String, ServiceInstance>();
    /**
     * Used when the configer has no server setting or its port is -1; a configured port of 0 maps
     * to 80 instead.
     */
    private static final int DEFAULT_PORT = 8800;

    /**
     * Set by findAvailablePort during init and handed to each DataFlowService as its WebSocket
     * port before the Jetty connector binds it.
     */
    private volatile int port;
    private DataFlowServlet servlet;
    /**
     * Read and written under this object's lock in startServer and stop; saveService also reads it
     * to start the server the first time a service is saved.
     */
    private boolean started = false;
    /**
     * Holds the Jetty instance only after a successful start, so stop skips stopping when startup
     * failed or never happened.
     */
    private Server server;
    private DataFlowConfiger configer;
    private volatile DataFlowServiceFactory serviceFactory;
    /**
     * One entry per interface name that has at least one service, enabled or placeholder; no
     * method of this class removes entries.
     */
    private Map<String, InterfaceSetting> interfaceSettings = Maps.newHashMap();
    private static final String READ_FEATURE_META_DATA_KEY = "ReadFeatureMetaData";
    private static final String GEOMETRY_TYPE_KEY = "GeometryType";
    private static final String FIELD_INFOS_KEY = "FieldInfos";
    private static final String PRJ_COORDSYS_KEY = "PrjCoordsys";


    public DataFlowServiceServerImpl() {
        super();
        // The servlet is created once and reused across stop and start cycles: stop empties its
        // interface registry and init refills it.
        this.servlet = new DataFlowServlet();
    }

    /**
     * 初始化服务, 注册已有的服务
     */
    public void init() {
        // Everything below reads configuration through the factory, so init fails fast without it.
        if (serviceFactory == null) {
            throw new IllegalStateException(resourceManager.getMessage(DataFlowResource.DataFlowResource_DataFlowServiceFactoryNotNull));
        }
        configer = this.serviceFactory.getDataFlowConfiger();

        //注册接口
        Set<DataFlowInterfaceSetting> interfaceSettings = configer.getInterfaces();
        // Blank names and interfaces the factory cannot create are skipped; an interface that was
        // created but not registered, including a duplicate name that registerInterface rejects
        // with an exception, is destroyed in the finally block.
        for (DataFlowInterfaceSetting s : interfaceSettings) {
            if (s == null || StringUtils.isBlank(s.name)) {
                continue;
            }
            boolean isSuccess = false;
            DataFlowInterface dfi = serviceFactory.newDataFlow(s.name);
            try {
                if (dfi == null) {
                    continue;
                }
                isSuccess = this.servlet.registerInterface(s.name, dfi);
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage(DataFlowResource.DataFlowResource_DataFlowInterfaceRegisteredFailed, s.name), e);
            } finally {
                if (!isSuccess && dfi != null) {
                    dfi.destroy();
                }
            }
        }
        // 用现有Server配置的副本重新更新Server配置
        if (this.configer.getServerSetting() != null) {
            DataFlowServerSetting setting = new DataFlowServerSetting(this.configer.getServerSetting());
            this.configer.updateDataFlowServerSetting(setting);
        }

        // The port must be settled before services are registered, because
        // registerServiceInterfaces hands this.port to each service as its WebSocket port.
        findAvailablePort();
        Set<DataFlowServiceSetting> services = configer.getServices();
        for (DataFlowServiceSetting ss : services) {
            // A null entry falls through to registerServiceInterfaces, which returns false for it;
            // disabled services get one placeholder instance per interface so they still appear in
            // listServices and listInstanceInfos.
            if (ss == null || ss.enabled) {
                registerServiceInterfaces(ss);
            } else if (ss.interfaceNames != null) {
                for (String interfaceName : ss.interfaceNames) {
                    // The placeholder wraps no DataFlowService, so nothing is registered on the
                    // interface itself.
                    DataFlowServiceInstance dfsi = new DataFlowServiceInstance(ss.name, interfaceName, null);
                    dfsi.setEnabled(false);
                    this.services.put(StringUtils.join(new String[] { ss.name, "/", interfaceName }), dfsi);
                    this.interfaceSettings.put(interfaceName, createInterfaceSetting(interfaceName));
                }
            }
        }
    }

    /**
     * Does nothing outside server product types; otherwise init runs first, and startServer throws
     * if the server is already started.
     */
    public void start() {
        if(ProductTypeUtil.isServer()) {
            init();
            startServer(true);
        }
    }

    /**
     * The type recorded is the servlet's class name, so every interface reports the same type.
     */
    private InterfaceSetting createInterfaceSetting(String interfaceName) {
        InterfaceSetting setting = new InterfaceSetting();
        setting.name = interfaceName;
        setting.type = servlet.getClass().getCanonicalName();
        return setting;
    }

    private InstanceInfo createInstanceInfo(ServiceInstance instance) {
        InstanceInfo ret = new InstanceInfo();
        ret.name = instance.getName();
        // Takes the second slash-separated part of the instance name, so roads/dataflow yields
        // dataflow; status is always reported as OK and the authorize setting is a freshly
        // constructed object.
        ret.interfaceName = instance.getName().split("/")[1];
        ret.interfaceType = instance.getInterfaceType();
        ret.enabled = instance.isEnabled();
        ret.status = "OK";
        ret.authorizeSetting = new AuthorizeSetting();
        return ret;
    }

    /**
     * With throwExce false a repeat call returns quietly instead of throwing. The method also
     * returns without starting when no interface is registered or no service is configured;
     * saveService tries again once a service is saved.
     */
    private synchronized void startServer(boolean throwExce) {
        if (started) {
            if (throwExce) {
                throw new IllegalStateException(resourceManager.getMessage(DataFlowResource.DataFlowResource_ServerStarted));
            } else {
                return;
            }
        }

        Collection<DataFlowInterface> interfaces = servlet.listInterface();
        if (interfaces == null || interfaces.isEmpty()) {
            return;
        }
        Set<DataFlowServiceSetting> dataFlowServiceSettings = configer.getServices();
        if (dataFlowServiceSettings == null || dataFlowServiceSettings.isEmpty()) {
            return;
        }
        ServletHolder servletHolder = new ServletHolder(servlet);
        ServletContextHandler servletContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
        servletContext.setContextPath("/iserver");
        servletContext.addServlet(servletHolder, "/*");

        HandlerCollection handlerCollection = new HandlerCollection();
        handlerCollection.setHandlers(new Handler[] { servletContext });
        Server server = new Server();

        ServerConnector connector = null;
        // With SSL on, the keystore path and password come from the dataflow server setting; the
        // same flag is also passed to each service through setSSL.
        if (isSslEnabled()){
            DataFlowSSLServerSetting dataFlowSSLServerSetting = configer.getDataflowSetting().serverSetting.dataFlowSSLServerSetting;
            SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
            sslContextFactory.setKeyStorePath(dataFlowSSLServerSetting.keyStorePath);
            sslContextFactory.setKeyStorePassword(dataFlowSSLServerSetting.keyStorePassword);
            connector = new ServerConnector(server, sslContextFactory);
        } else {
            connector = new ServerConnector(server);
        }
        // Binds on all IPv4 addresses at the port chosen by findAvailablePort.
        connector.setHost("0.0.0.0");
        connector.setPort(this.port);
        server.setHandler(handlerCollection);
        server.setConnectors(new Connector[] { connector });

        // The fields change only after start succeeds; on failure the error is logged, started
        // stays false and the next successful saveService tries again.
        try {
            server.start();
            this.server = server;
            started = true;
        } catch (Exception e) {
            logger.error("DataFlow server start error.", e);
        }
    }

    /**
     * Example: configured port 8800 with 8800 and 8801 busy gives 8802 and logs a warning naming
     * 8800 and 8802; a null configer, missing setting or -1 starts the search from 8800, and 0
     * starts it from 80. The search climbs one port at a time.
     */
    private int findAvailablePort() {
        int defaultBasePort = configer == null ? DEFAULT_PORT : (configer.getServerSetting() == null ? DEFAULT_PORT
                : configer.getServerSetting().port);
        defaultBasePort = defaultBasePort == -1 ? DEFAULT_PORT : defaultBasePort;
        defaultBasePort = defaultBasePort == 0 ? 80 : defaultBasePort;
        port = defaultBasePort;
        while (!Tool.isPortFree(port)) {
            port++;
        }
        if (defaultBasePort != port) {
            logger.warn(resourceManager.getMessage(DataFlowResource.DataFlowResource_CurrentPortIs, defaultBasePort, port));
        }

        return port;
    }

    /**
     * When server.stop throws, the error is logged and started keeps its value; the servlet is
     * destroyed in every case, which destroys and drops all registered interfaces, so init must
     * run again before the server is reused.
     */
    public synchronized void stop() throws Exception {
        try {
            if (server != null) {
                server.stop();
                server = null;
            }
            started = false;
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(DataFlowResource.DataFlowResource_DestroyDataFlowServerError), e);
        }
        servlet.destroy();
    }

    /**
     * Logs and swallows anything stop throws, so restart paths such as updateDataFlowServerSetting
     * can continue with start.
     */
    public void destroy() {
        try {
            stop();
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(DataFlowResource.DataFlowResource_DestroyDataFlowServerError), e);
        }
    }

    public synchronized DataFlowServlet getServlet() {
        return this.servlet;
    }

    public void setDataFlowServiceFactory(DataFlowServiceFactory dataFlowServiceFactory) {
        this.serviceFactory = dataFlowServiceFactory;
    }

    /**
     * Expects service/interface, e.g. roads/dataflow; segments after the second are ignored. Each
     * call wraps the live service in a new DataFlowServiceInstance and returns null when the
     * interface is not registered or the service is not on it, so disabled placeholders are not
     * returned here.
     */
    public ServiceInstance getService(String serviceNameAndInterfaceName) {
        if (StringUtils.isBlank(serviceNameAndInterfaceName)) {
            return null;
        }

        String[] sns = serviceNameAndInterfaceName.split("/");
        if (sns.length < 2) {
            return null;
        }

        String interfaceName = sns[1];
        DataFlowInterface dfi = servlet.getInterface(interfaceName);
        if (dfi == null) {
            return null;
        }
        DataFlowService dataFlowService = dfi.getService(sns[0]);
        if (dataFlowService == null) {
            return null;
        }
        return new DataFlowServiceInstance(sns[0], sns[1], dataFlowService);
    }

    /**
     * Returns a snapshot copy that includes disabled placeholders, so callers can iterate while
     * the map changes.
     */
    public List<ServiceInstance> listServices() {
        ArrayList<ServiceInstance> ret = new ArrayList<ServiceInstance>(services.values());
        return ret;
    }

    /**
     * Returns the key name/dataflow on success, with the interface part fixed as dataflow, or null
     * when registering or persisting failed. Metadata is parsed only for non-blank JSON.
     */
    @Override
    public synchronized String addService(String serviceName, String readFeatureMetaDataJSON) {
        DataFlowServiceSetting serviceSetting = new DataFlowServiceSetting();
        serviceSetting.name = serviceName;

        if(StringUtils.isNotBlank(readFeatureMetaDataJSON)) {
            parseServiceMetaData(serviceSetting, readFeatureMetaDataJSON);
        }

        if (saveService(serviceSetting)) {
            return StringUtils.join(new String[] { serviceName, "/", "dataflow" });
        } else {
            return null;
        }
    }

    /**
     * Fills dataFlowServiceMetaData only when a ReadFeatureMetaData object is present, e.g.
     * {"ReadFeatureMetaData":{"GeometryType":...,"FieldInfos":[...],"PrjCoordsys":...}}; otherwise
     * the setting is left without metadata.
     */
    private void parseServiceMetaData(DataFlowServiceSetting serviceSetting, String readFeatureMetaDataJSON) {
        JSONObject jsonObject = JSON.parseObject(readFeatureMetaDataJSON);
        if(!jsonObject.containsKey(READ_FEATURE_META_DATA_KEY)) {
            return;
        }
        JSONObject readFeatureMetaDataObject = jsonObject.getJSONObject(READ_FEATURE_META_DATA_KEY);
        if(readFeatureMetaDataObject == null) {
            return;
        }
        DataFlowFeatureMetaData featureMetaData = new DataFlowFeatureMetaData();
        featureMetaData.featureType = readFeatureMetaDataObject.getString(GEOMETRY_TYPE_KEY);
        if(readFeatureMetaDataObject.containsKey(FIELD_INFOS_KEY)) {
            JSONArray fieldArrays = readFeatureMetaDataObject.getJSONArray(FIELD_INFOS_KEY);
            if(fieldArrays != null) {
                // The array keeps the JSON length, so a null entry in FieldInfos leaves a null
                // slot at the same index rather than shortening the array.
                featureMetaData.fieldInfos = new DataFlowFieldInfo[fieldArrays.size()];
                for (int i = 0; i < featureMetaData.fieldInfos.length; i++) {
                    JSONObject fieldObject = fieldArrays.getJSONObject(i);
                    if(fieldObject != null) {
                        featureMetaData.fieldInfos[i] = fieldObject.toJavaObject(DataFlowFieldInfo.class);
                    }
                }
            }
        }
        // PrjCoordsys is read as an EPSG code; a missing, zero or negative value leaves the
        // metadata's default epsg untouched.
        Integer epsg = readFeatureMetaDataObject.getInteger(PRJ_COORDSYS_KEY);
        if(epsg != null && epsg > 0) {
            featureMetaData.epsg = epsg;
        }

        serviceSetting.dataFlowServiceMetaData = new DataFlowServiceMetaData();
        serviceSetting.dataFlowServiceMetaData.featureMetaData = featureMetaData;
    }

    /**
     * One DataFlowService is created per setting and registered on every named interface the
     * servlet knows; blank or unknown interface names are skipped. The result is true if at least
     * one registration succeeded, and only then is the service kept, otherwise the finally block
     * destroys it. A failure on one interface is logged and the loop moves on.
     */
    private boolean registerServiceInterfaces(DataFlowServiceSetting setting) {
        if (setting == null || StringUtils.isBlank(setting.name)) {
            return false;
        }
        Set<String> interfaceNames = setting.interfaceNames;
        if (interfaceNames == null || interfaceNames.isEmpty()) {
            return false;
        }
        DataFlowService ds = serviceFactory.newDataFlowService(setting);
        if (ds == null) {
            return false;
        }
        // Both values come from this server: the SSL flag from configuration and the port chosen
        // in findAvailablePort.
        ds.setSSL(isSslEnabled());
        ds.setWSPort(this.port);
        boolean success = false;
        try {
            for (String interfaceName : interfaceNames) {
                if (StringUtils.isBlank(interfaceName)) {
                    continue;
                }
                DataFlowInterface dfi = servlet.getInterface(interfaceName);
                if (dfi == null) {
                    continue;
                }
                try {
                    boolean isSuccess = dfi.registerService(setting.name, ds);
                    if (isSuccess) {
                        success = true;
                        ServiceInstance instance = getService(StringUtils.join(new String[] { setting.name, "/", interfaceName }));
                        services.put(instance.getName(), instance);
                        interfaceSettings.put(interfaceName, createInterfaceSetting(interfaceName));
                    }
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage(DataFlowResource.DataFlowResource_DataFlowServiceRegisteredFailed, setting.name), e);
                }
            }
        } finally {
            if (!success) {
                ds.destroy();
            }
        }
        return success;
    }

    /**
     * Registers a copy (enabled) or records placeholders (disabled), stores another copy in the
     * configer only if that worked, and then starts the server if it is not running yet. For a
     * disabled setting interfaceNames must be non-null, since the loop iterates it directly.
     */
    private boolean saveService(DataFlowServiceSetting setting) {

        boolean success = false;
        Set<String> interfaceNames = setting.interfaceNames;
        if (setting.enabled) {
            // The copy constructor gives registerServiceInterfaces and configer.addService their
            // own objects, separate from the caller's.
            DataFlowServiceSetting s = new DataFlowServiceSetting(setting);
            success = registerServiceInterfaces(s);
        } else {
            for (String interfaceName : interfaceNames) {
                DataFlowServiceInstance dfsi = new DataFlowServiceInstance(setting.name, interfaceName, null);
                dfsi.setEnabled(false);
                services.put(StringUtils.join(new String[] { setting.name, "/", interfaceName }), dfsi);
                interfaceSettings.put(interfaceName, createInterfaceSetting(interfaceName));
            }
            success = true;
        }
        if (success) {
            DataFlowServiceSetting s = new DataFlowServiceSetting(setting);
            success = configer.addService(s);
        }
        if (success && !started) {
            startServer(true);
        }
        return success;
    }

    /**
     * Linear search by exact name over the configer's settings; it returns the configer's own
     * object, so changes made to it, as in stopService, act on the stored setting.
     */
    private DataFlowServiceSetting findServiceSetting(String name) {
        Set<DataFlowServiceSetting> settings = configer.getServices();
        for (DataFlowServiceSetting s : settings) {
            if (s.name.equals(name)) { return s; }
        }
        return null;
    }

    /**
     * Returns a new list, empty before init while configer is still null.
     */
    @Override
    public List<DataFlowServiceSetting> listerviceSettings() {
        List<DataFlowServiceSetting> ret = new ArrayList<DataFlowServiceSetting>();
        if (this.configer == null) {
            return ret;
        }
        Set<DataFlowServiceSetting> settings = configer.getServices();
        if (settings != null && settings.size() > 0) {
            ret.addAll(settings);
        }
        return ret;
    }

    /**
     * Returns false only when a non-blank name has neither a live service nor a disabled setting;
     * a blank name returns true without doing anything.
     */
    @Override
    public synchronized boolean removeService(String name) {
        if (StringUtils.isNotBlank(name)) {
            DataFlowService dataFlowService = serviceFactory.getDataFlowServiceByName(name);
            // A service disabled since init has no live service, only its placeholders.
            DataFlowServiceSetting setting = findServiceSetting(name);
            if (dataFlowService == null && (setting == null || setting.enabled)) {
                return false;
            }
            // Every stored setting with this name is visited; for each of its interfaces the
            // service is detached from the servlet's interface and the service/interface entry is
            // dropped from the services map, placeholders included.
            Collection<DataFlowServiceSetting> dataFlowServiceSettings = configer.getDataflowSetting().serviceSettings;
            for (DataFlowServiceSetting sc : dataFlowServiceSettings) {
                if (!sc.name.equals(name)) {
                    continue;
                }
                Collection<String> interfaceNames = sc.interfaceNames;
                for (String interfaceName : interfaceNames) {

                    DataFlowInterface dfi = this.servlet.getInterface(interfaceName);
                    dfi.removeService(name, dataFlowService);
                    services.remove(StringUtils.join(new String[] { name, "/", interfaceName }));
                }
            }
            // The configuration entry is removed last, after the in-memory registrations;
            // interfaceSettings keeps its entries.
            configer.removeService(name);
        }
        return true;
    }

    /**
     * Lists the interfaces configured in the configer, not only those the servlet registered;
     * configer must already be set by init.
     */
    @Override
    public List<DataFlowInterfaceSetting> listInterfaces() {
        List<DataFlowInterfaceSetting> ret = new ArrayList<DataFlowInterfaceSetting>();
        Set<DataFlowInterfaceSetting> interfaces = this.configer.getInterfaces();
        if (interfaces != null && interfaces.size() > 0) {
            ret.addAll(interfaces);
        }
        return ret;
    }

    /**
     * Copies the interface settings collected while services were registered.
     */
    public List<InterfaceSetting> listInterfaceSettings() {
        return new ArrayList<InterfaceSetting>(interfaceSettings.values());
    }

    /**
     * Flips the configer's setting in place and re-saves it through updateService, which removes
     * and then saves the service; a blank name throws and an unknown or already stopped name does
     * nothing.
     */
    @Override
    public synchronized void stopService(String name) {
        checkServiceName(name);
        DataFlowServiceSetting setting = findServiceSetting(name);
        if (setting != null) {
            if (setting.enabled) {
                setting.enabled = false;
                updateService(setting);
            }
        }
    }

    /**
     * Mirror of stopService: a blank name throws, and an unknown or already enabled service does
     * nothing.
     */
    @Override
    public synchronized void startService(String name) {
        checkServiceName(name);
        DataFlowServiceSetting setting = findServiceSetting(name);
        if (setting != null) {
            if (!setting.enabled) {
                setting.enabled = true;
                updateService(setting);
            }
        }
    }

    /**
     * Removes then saves in that order, so the name is cleared from the services map and configer
     * before being added again; returns true for any non-null setting whatever either call
     * returned.
     */
    @Override
    public synchronized boolean updateService(DataFlowServiceSetting dataflowSetting) {
        if (dataflowSetting != null) {
            removeService(dataflowSetting.name);
            saveService(dataflowSetting);
            return true;
        } else {
            return false;
        }
    }

    /**
     * One InstanceInfo per entry of services, placeholders included, each taking its enabled flag
     * from the instance.
     */
    public List<InstanceInfo> listInstanceInfos() {
        List<InstanceInfo> instances = Lists.newArrayList();
        for (ServiceInstance instance : services.values()) {
            instances.add(createInstanceInfo(instance));
        }
        return instances;
    }

    @Override
    public DataFlowServerSetting getDataFlowServerSetting() {
        return this.configer.getServerSetting();
    }

    /**
     * Always returns true. Only a setting that differs and is persisted triggers a restart:
     * destroy stops Jetty and empties the servlet, then start re-runs init, with a fresh port
     * search, and startServer.
     */
    @Override
    public boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting) {
        // 原serverSetting和新的serverSetting一样，则不进行更新
        if (!this.configer.getServerSetting().equals(serverSetting)) {
            boolean result = this.configer.updateDataFlowServerSetting(serverSetting);
            if(result) {
                this.destroy();
                this.start();
            }
        }
        return true;
    }

    /**
     * Guard for stopService and startService; a blank name throws IllegalArgumentException.
     */
    private void checkServiceName(String name) {
        if (StringUtils.isBlank(name)) { throw new IllegalArgumentException(resourceManager.getMessage(DataFlowResource.DataFlowResource_ServerNameNotNull)); }
    }

    /**
     * Reads the configuration on each call, so configer must already be set by init.
     */
    private boolean isSslEnabled() {
        return configer.getDataflowSetting().serverSetting.isSSL;
    }
}
