/*
 * Loads a server configuration from a directory of XML files into one in-memory object and answers
 * lookups on it. The public constructor checks the directory and clears two control files once per
 * class loader. It then runs SingleFileConfigAdapter and calls loadFromDirectory. That method
 * parses the system file with SystemConfigParser and merges the service files picked by a finder
 * into provider, component and interface lists. It resolves each set's members into copies of the
 * named top-level settings and swaps in a rebuilt InstanceInfoManager. reload repeats that load
 * and refurbish notifies listeners, both under a ReentrantLock that is also handed to the
 * XMLConfigWriter.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.OAuthMeta;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.QueryFilterConfig;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.server.config.singlefile.SingleFileConfigAdapter;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;

/**
 * 从xml文件读取配置
 * 
 * <p>
 * 从文件加载配置，需要将配置文件全部放在指定的目录下。包括所有的服务配置和系统配置。
 * 配置文件包括： <br>-- iserver-system.xml 系统级配置信息 <br>--
 * 服务的配置信息文件
 * 
 * 
 */
public class XMLConfigImpl implements Config {
    /**
     * 配置项
     */
    private Map<String, String> properties = new HashMap<String, String>();
    /**
     * 组件的配置
     */
    private List<ComponentSetting> componentSettings = new ArrayList<ComponentSetting>();
    /**
     * provider设置集
     */
    private List<ProviderSettingSet> providerSettingSets = new ArrayList<ProviderSettingSet>();
    /**
     * Component setting sets. After a load, each set's settings hold copies of the top-level
     * component settings named by its members, each with the member's own enabled flag;
     * resolveComponentSettings does this.
     */
    private List<ComponentSettingSet> componentSettingSets = new ArrayList<ComponentSettingSet>();
    /**
     * providers的配置
     */
    private List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();
    /**
     * 接口配置
     */
    private List<InterfaceSetting> interfaceSettings = new ArrayList<InterfaceSetting>();
    /**
     * Config的元信息
     */
    private MetaInfo metaInfo;
    /**
     * 服务所在的host的信息
     */
    private List<HostInfo> hostInfos = new ArrayList<HostInfo>();
    /**
     * 集群中的其他服务器
     */
    private List<ClusterMemberInfo> clusterMemberInfos = new ArrayList<ClusterMemberInfo>();

    /**
     * 上报到服务集群中的信息
     */
    private List<ReporterSetting> reporterSettings = new ArrayList<ReporterSetting>();

    /**
     * Token from the system file's cluster section. loadFromDirectory replaces it only when the
     * parsed value is non-blank, so a blank value on reload keeps the token already held.
     */
    private String serviceToken;

    /**
     * 集群的配置信息
     */
    private ClusterServiceConfig clusterServiceConfig = null;

    /**
     * Cluster setting parsed from the system file. When the file leaves useLocalCluster unset,
     * loadFromDirectory may derive it from the address and the first host.
     */
    private ClusterSetting clusterSetting = null;

    /**
     * 默认的服务发布过滤器信息。
     */
    private List<ClusterServiceFilterTypeInfo> defaultClusterServiceFilterTypeInfos =
            new ArrayList<ClusterServiceFilterTypeInfo>();

    /**
     * 服务发布过滤器信息
     */
    private List<ClusterServiceFilterTypeInfo> clusterServiceFilterTypeInfos =
            new ArrayList<ClusterServiceFilterTypeInfo>();

    /**
     * 监听器
     */
    private List<ConfigListener> listeners = new ArrayList<ConfigListener>();

    /**
     * 配置文件的路径
     */
    private String configPath;

    /**
     * 安全验证相关设置
     */
    private SecuritySetting securitySetting;

    /**
     * 存储设置
     */
    private List<StorageSetting> storageSettings = new ArrayList<StorageSetting>();

    /**
     * OAuth configurations as parsed. getOAuthConfigs hands out this list itself, so changes a
     * caller makes to it show here.
     */
    private List<OAuthConfig> oAuthConfigs = new ArrayList<OAuthConfig>();
    /**
     * Raw meta markup text. listOAuthMetas splits it into property and content pairs on every call
     * rather than caching the result.
     */
    private String oAuthMetas;

    /**
     * 移动端接入
     */
    private MobileAccessInfo mobileAccessInfo;

    /**
     * iexpress Server设置
     */
    private IExpressServerInfo iExpressServerInfo;

    /**
     * HAR日志设置
     */
    private HarLogConfig harLogConfig;

    /**
     * queryfilter参数设置
     */
    private QueryFilterConfig queryFilterConfig;

    /**
     * Instance information. Each load builds a new manager and assigns it here by one assignment
     * near the end, after the service settings have been resolved.
     */
    private InstanceInfoManager instanceInfoManager = new InstanceInfoManager();

    /**
     * Created at the end of the public constructor with this instance and its lock. It stays null
     * in instances made by copy(), because the package constructor never sets it.
     */
    private XMLConfigWriter writer;
    /**
     * 可控模式设置
     */
    private ClusterControllableSetting controllableSetting;

    /**
     * 邮件配置
     */
    private EmailNotifierSetting emailNotifierSetting = new EmailNotifierSetting();

    /**
     * proxy和aliases的设置
     */
    private ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();

    /**
     * 默认实例访问DB文件的连接字符串
     */
    private String instanceAccessDBConnectString;

    /**
     * 计划重启设置
     */
    private ScheduledRestartSetting scheduledRestartSetting;

    /**
     * iServer消息队列配置
     */
    private MessageQueueConfig messageQueueConfig;
    /*
     *iPortal属性设置
     */
    private IportalSetting iportalSetting;

    /**
     * 中继服务设置
     */
    private RelayServiceSetting relayServiceSetting;
    /**
     * Spark server settings from the system file. copy() shares this object with the new instance
     * instead of copying it.
     */
    private SparkServerSetting sparkServerSetting;
    /**
     * Value returned by getProcessingSetting, filled from SystemConfigParser.getProcessingSetting
     * on each load and shared by reference with copies.
     */
    private DistributeAnalysisSetting processingSetting;
    /*
     *监控节点属性
     */
    private List<MonitorNodeInfo> monitorNodeInfos = new ArrayList<MonitorNodeInfo>();
    /*
     *监控警报设置
     */
    private List<AlarmConfig> alarmConfigs = new ArrayList<AlarmConfig>();
    /*
     *监控数据合并设置
     */
    private MonitorReceiverConfig monitorReceiverConfig;
    /*
     *监控信息发送
     */
    private MonitorSenderConfig monitorSenderConfig;
    /*
     *监控统计信息保存DSCP
     */
    private DataSourceConnectionPoolInfo monitorRecordDSCPInfo;
    /*
     * 性能统计设置
     */
    private PerformanceStatisticsSetting performanceStatisticsSetting;

    /**
     * Multi-worker settings from the system file, shared by reference with copies.
     */
    private MultiWorkerSetting multiWorkerSetting;

    /**
     * Repository configuration read from the system file on each load and returned as is by
     * getRepositoryConfig.
     */
    private RepositoryConfig repositoryConfig;

    /**
     * 第一次加载配置文件。初始为true，加载完成后设置为false，用以只删除一次控制配置文件。防止配置重新加载时，配置文件又被删除。
     */
    private static volatile boolean firstLoad = true;

    /**
     * Serializes reload and refurbish. The same lock object is passed to the writer through
     * setLock, so both can serialize on it. Being reentrant, it lets the owning thread take it
     * again, for example from a listener.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Message bundle for the localized exception and log texts, looked up with
     * ServerConfigResource keys.
     */
    private ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
    /**
     * Localized logger bound to the message bundle above. Resolution warnings and fallbacks are
     * reported through it.
     */
    private LocLogger logger = LogUtil.getLocLogger(XMLConfigImpl.class, resourceManager);

    /**
     * 包内构造函数，供copy使用。
     */
    XMLConfigImpl() {

    }

    /**
     * @param configPath 要加载配置的文件目录
     * @throws InvalidConfigException 从配置文件加载配置失败。
     */
    public XMLConfigImpl(String configPath) throws InvalidConfigException {
        // A null path is a caller error and gets IllegalArgumentException. A missing path, or one
        // that is not a directory, is a configuration error and gets InvalidConfigException.
        if (null == configPath) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(ServerConfigResource.XMLCONFIGIMPL_CREAT_CONFIGPATH_NULL));
        }

        // The File is only a handle here. The checks below decide whether the path is usable, and
        // nothing is read yet.
        File configDir = new File(configPath);
        // Existence is tested before the one-time cleanup, so the cleanup never runs against a
        // path that is not there.
        if (!configDir.exists()) {
            throw new InvalidConfigException(resourceManager.getMessage(
                    ServerConfigResource.XMLCONFIGIMPL_CREAT_CONFIGPATH_NOTEXIT, configPath));
        }
        // 首次加载时移除过期的控制配置文件
        if (firstLoad) {
            // firstLoad is static, so this runs for the first instance built in the class loader
            // only. The unsynchronized check skips the class lock on later loads, and the method
            // checks the flag again under the lock.
            deleteStaleControlFiles(configDir);
        }

        // A path that exists but names a plain file is rejected here, before the adapter or any
        // parser touches it.
        if (!configDir.isDirectory()) {
            throw new InvalidConfigException(resourceManager.getMessage(
                    ServerConfigResource.XMLCONFIGIMPL_CREAT_CONFIGPATH_NOTDIRECTORY, configPath));
        }
        // The adapter runs before the system file is looked for. Whatever it does to the directory
        // is therefore in place for both the check below and the load.
        new SingleFileConfigAdapter(configPath).adapte();
        File systemFile = new File(configDir, "iserver-system.xml");
        // The system file is required. loadFromDirectory tests it again and throws the same
        // message, but failing here stops before any field is assigned.
        if (!systemFile.exists()) {
            throw new InvalidConfigException(
                    resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_SYSTEMFILE_NOTEXIST));
        }
        // Fields are filled before configPath is stored. configPath is needed afterwards by reload
        // and readLicenseSetting.
        loadFromDirectory(configDir);
        this.configPath = configPath;
        // The writer receives this instance, so what it writes is based on the state just loaded.
        writer = new XMLConfigWriter(configPath, this);
        writer.setLock(this.lock);
    }

    /**
     * Static and synchronized, so concurrent constructors queue on the class lock. The second
     * firstLoad check means the two control files are deleted at most once per class loader.
     * deleteQuietly ignores files that are absent and swallows deletion errors.
     */
    private static synchronized void deleteStaleControlFiles(File configDir) {
        if (!firstLoad) {
            return;
        }
        // The flag is cleared before deleting, so the cleanup is not retried on a later load even
        // if a deletion silently did nothing.
        firstLoad = false;
        FileUtils.deleteQuietly(new File(configDir, "iserver-services-interfaces-controler.xml"));
        FileUtils.deleteQuietly(new File(configDir, "iserver-services-controler.xml"));
    }

    /**
     * Replaces every provider set's member list with copies of the top-level provider settings of
     * the same names, keeping each member's enabled flag. Example: the set lists {a,
     * enabled=false} and top-level a has enabled=true, so the set ends with a copy of a whose
     * enabled is false. Members that are null or unnamed are dropped silently. A name with no
     * top-level setting is dropped with a warning.
     */
    private void resolveProviderSettings() throws InvalidConfigException {
        if (null == providerSettingSets) {
            return;
        }
        for (ProviderSettingSet set : providerSettingSets) {
            if (null == set || null == set.settings) {
                continue;
            }
            List<ProviderSetting> list = new ArrayList<ProviderSetting>();
            for (ProviderSetting ps : set.settings) {
                if (null == ps || null == ps.name) {
                    continue;
                }
                // Lookup goes through listProviderSettings, which reads the lists just assigned in
                // loadFromDirectory, so this must run after those assignments.
                ProviderSetting setting = findProviderSetting(ps.name, this);
                if (null == setting) {
                    logger.warn(resourceManager.getMessage(
                            ServerConfigResource.XMLCONFIGIMPL_LOADPROVIDERSET_PROVIDERSETTING_NOTEXIST, ps.name));
                    continue;
                }
                // The member gets a copy so that setting its enabled flag leaves the shared
                // top-level setting and other sets unchanged.
                ProviderSetting settingClone = setting.copy();
                settingClone.enabled = ps.enabled;

                list.add(settingClone);
            }
            // The set object is changed in place. Anyone holding a reference to it sees the
            // resolved members.
            set.settings = list;
        }
    }

    /**
     * Returns the first setting, in list order, whose name equals the given name. Returns null
     * when there is none or the list is null.
     */
    private ProviderSetting findProviderSetting(String name, Config config) throws InvalidConfigException {
        if (null == config.listProviderSettings()) {
            return null;
        }
        for (ProviderSetting setting : config.listProviderSettings()) {
            if (null != setting && null != setting.name && setting.name.equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Calls handleChange(this) on each non-null listener in registration order while holding the
     * lock. A listener that throws InvalidConfigException stops the loop, and the exception
     * reaches the caller. The finally block releases the lock on every path.
     */
    @Override
    public void refurbish() throws InvalidConfigException {
        lock.lock();// synchronize 同步
        try {

            // With no listeners this returns at once, and the finally block still unlocks.
            if (listeners.size() == 0) {
                return;
            }
            for (ConfigListener listener : listeners) {
                if (null == listener) {
                    continue;
                }
                listener.handleChange(this);
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * Re-reads the directory stored by the constructor. It does not notify listeners, which is the
     * job of refurbish. Fields are replaced one at a time as parsing proceeds.
     */
    @Override
    public void reload() throws InvalidConfigException {
        lock.lock();// synchronize 同步
        try {
            loadFromDirectory(new File(this.configPath));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Like the other list getters that copy, this returns a new list over the same elements.
     * Adding or removing entries leaves this config alone, but changing an element changes it.
     */
    @Override
    public List<ComponentSetting> listComponentSettings() {
        return new ArrayList<ComponentSetting>(componentSettings);
    }

    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        return new ArrayList<ComponentSettingSet>(componentSettingSets);
    }

    @Override
    public List<ProviderSetting> listProviderSettings() {
        return new ArrayList<ProviderSetting>(providerSettings);
    }

    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        return new ArrayList<ProviderSettingSet>(providerSettingSets);
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        return new ArrayList<InterfaceSetting>(interfaceSettings);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        return clusterMemberInfos;
    }

    /**
     * Returns the stored storage settings list itself. It is replaced wholesale on each load.
     */
    @Override
    public List<StorageSetting> getStorageSettings() {
        return storageSettings;
    }

    /**
     * Linear scan by id that returns the first match, or null. Every stored setting must have a
     * non-null id, since equals is called on it.
     */
    @Override
    public StorageSetting getStorageSetting(String storageId) {
        for (StorageSetting setting : storageSettings) {
            if (setting.id.equals(storageId)) {
                return setting;
            }
        }
        return null;
    }

    @Override
    public List<HostInfo> getHostInfos() {
        return new ArrayList<HostInfo>(this.hostInfos);
    }

    /**
     * Sets with a null name are skipped, and a null argument matches nothing. The first set with
     * the name wins.
     */
    @Override
    public ComponentSettingSet getComponentSettingSet(String name) {
        ComponentSettingSet cs = null;
        for (ComponentSettingSet cst : componentSettingSets) {
            if (null != cst.name && cst.name.equals(name)) {
                cs = cst;
                break;
            }
        }
        return cs;
    }

    /**
     * First setting with an equal name, or null. Unlike getComponentSetting this does not skip
     * null names, so every stored provider setting must have one.
     */
    @Override
    public ProviderSetting getProviderSetting(String name) {
        ProviderSetting result = null;
        for (ProviderSetting setting : providerSettings) {
            if (setting.name.equals(name)) {
                result = setting;
                break;
            }
        }
        return result;
    }

    /**
     * First set with an equal name, or null. Every stored set must have a non-null name, because
     * equals is called on it.
     */
    @Override
    public ProviderSettingSet getProviderSettingSet(String name) {
        ProviderSettingSet result = null;
        for (ProviderSettingSet set : providerSettingSets) {
            if (set.name.equals(name)) {
                result = set;
                break;
            }
        }
        return result;
    }

    /**
     * Always returns a list, empty when the set is absent or has no members. After a load the
     * elements are the resolved copies, each with its member's enabled flag.
     */
    @Override
    public List<ProviderSetting> getProviderSettings(String providerSettingSetName) {
        List<ProviderSetting> result = new ArrayList<ProviderSetting>();
        ProviderSettingSet set = getProviderSettingSet(providerSettingSetName);
        if (null != set && null != set.settings) {
            result.addAll(set.settings);
        }
        return result;
    }

    @Override
    public InterfaceSetting getInterfaceSetting(String name) {
        InterfaceSetting result = null;
        for (InterfaceSetting setting : interfaceSettings) {
            if (null != setting.name && setting.name.equals(name)) {
                result = setting;
                break;
            }
        }
        return result;
    }

    @Override
    public ComponentSetting getComponentSetting(String name) {
        ComponentSetting result = null;
        for (ComponentSetting setting : componentSettings) {
            if (null != setting.name && setting.name.equals(name)) {
                result = setting;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike getProviderSettings, this returns null rather than an empty list when no set matches.
     * A set with a matching name but null settings is passed over, so the first matching set with
     * settings is used.
     */
    @Override
    public List<ComponentSetting> getComponentSettings(String componentSettingSetName) {
        List<ComponentSetting> result = null;
        for (ComponentSettingSet set : componentSettingSets) {
            if (null != set.name && set.name.equals(componentSettingSetName) && null != set.settings) {
                result = new ArrayList<ComponentSetting>();
                result.addAll(set.settings);
                break;
            }
        }

        return result;
    }

    @Override
    public MetaInfo getConfigMetaInfo() {
        return this.metaInfo;
    }

    /**
     * A listener added twice is called twice by refurbish. Registration does not take the lock.
     */
    @Override
    public void addListener(ConfigListener listener) {
        if (null == listener) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(ServerConfigResource.XMLCONFIGIMPL_ADDLISTENER_LISTENER_NULL));
        }
        this.listeners.add(listener);
    }

    public String getConfigPath() {
        return this.configPath;
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return this.clusterServiceConfig;
    }

    @Override
    public List<ReporterSetting> getRepoterSettings() {
        return new ArrayList<ReporterSetting>(reporterSettings);
    }

    @Override
    public String getServiceToken() {
        return this.serviceToken;
    }

    @Override
    public ClusterSetting getClusterSetting() {
        return clusterSetting;
    }

    /**
     * Returns an object built by ClusterControllableSetting's copy constructor rather than the
     * stored object.
     */
    @Override
    public ClusterControllableSetting getClusterControllableSetting() {
        return new ClusterControllableSetting(controllableSetting);
    }

    /**
     * Shallow copy of the map, so callers can change the returned map without affecting stored
     * properties.
     */
    @Override
    public Map<String, String> getProperties() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.putAll(this.properties);
        return properties;
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos() {
        return new ArrayList<ClusterServiceFilterTypeInfo>(this.clusterServiceFilterTypeInfos);
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos() {
        return new ArrayList<ClusterServiceFilterTypeInfo>(this.defaultClusterServiceFilterTypeInfos);
    }

    /**
     * Hands out a copy, and null stays null.
     */
    @Override
    public SecuritySetting getSecuritySetting() {
        return this.securitySetting == null ? null : this.securitySetting.copy();
    }

    @Override
    public MobileAccessInfo getMobileAccessInfo() {
        return this.mobileAccessInfo;
    }

    /**
     * Calls refurbish before every read, so each call notifies all listeners under the lock. An
     * InvalidConfigException from a listener is only logged, and the current value is still
     * returned.
     */
    @Override
    public IExpressServerInfo getiExpressLicenseServer() {
        try {
            refurbish();
        } catch (InvalidConfigException e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        return this.iExpressServerInfo;
    }

    @Override
    public HarLogConfig getHarLogConfig() {
        return this.harLogConfig;
    }

    @Override
    public QueryFilterConfig getQueryFilterConfig() {
        return this.queryFilterConfig;
    }

    /**
     * Built through the package constructor, so there are no directory checks and no load, and the
     * writer stays null. Lists are new ArrayLists over the same elements. metaInfo, the cluster
     * settings, the restart, queue and email settings and the instance manager are copied. The
     * later settings are shared by reference. Fields not assigned here keep the defaults of a new
     * instance.
     */
    @Override
    public Config copy() {
        XMLConfigImpl config = new XMLConfigImpl();

        config.componentSettings = new ArrayList<ComponentSetting>(componentSettings);
        config.componentSettingSets = new ArrayList<ComponentSettingSet>(componentSettingSets);

        config.providerSettings = new ArrayList<ProviderSetting>(providerSettings);
        config.providerSettingSets = new ArrayList<ProviderSettingSet>(providerSettingSets);

        config.interfaceSettings = new ArrayList<InterfaceSetting>(interfaceSettings);

        config.listeners = new ArrayList<ConfigListener>(listeners);

        // Null-safe copy. A config with no meta information gives a copy with none.
        config.metaInfo = this.metaInfo == null ? null : this.metaInfo.copy();

        config.listeners = new ArrayList<ConfigListener>(listeners);

        config.configPath = this.configPath;

        // Copied into the new instance's own empty map, so property changes on either side stay
        // separate.
        config.properties.putAll(this.properties);

        config.clusterSetting = this.clusterSetting == null ? null : this.clusterSetting.copy();
        config.clusterServiceConfig = this.clusterServiceConfig == null ? null : this.clusterServiceConfig.copy();
        config.reporterSettings = new ArrayList<ReporterSetting>(reporterSettings);
        config.serviceToken = this.serviceToken;
        config.clusterMemberInfos = new ArrayList<ClusterMemberInfo>(this.clusterMemberInfos);
        config.defaultClusterServiceFilterTypeInfos =
                new ArrayList<ClusterServiceFilterTypeInfo>(defaultClusterServiceFilterTypeInfos);

        config.clusterServiceFilterTypeInfos = new ArrayList<ClusterServiceFilterTypeInfo>(clusterServiceFilterTypeInfos);
        // These three are copied without a null check, so they must be set, as they are after a
        // load, before copy is called.
        config.scheduledRestartSetting = this.scheduledRestartSetting.copy();
        config.messageQueueConfig = this.messageQueueConfig.copy();
        // The copy constructor gives the new instance its own manager, so adding instances to one
        // does not touch the other.
        config.instanceInfoManager = new InstanceInfoManager(this.instanceInfoManager);
        config.emailNotifierSetting = this.emailNotifierSetting.copy();

        // Shared by reference: changes to these objects show in both the original and the copy.
        config.iportalSetting = iportalSetting;
        config.relayServiceSetting = relayServiceSetting;
        config.sparkServerSetting = sparkServerSetting;
        config.processingSetting = processingSetting;
        config.monitorNodeInfos = new ArrayList<MonitorNodeInfo>(monitorNodeInfos);
        config.alarmConfigs = new ArrayList<AlarmConfig>(alarmConfigs);
        config.monitorReceiverConfig = monitorReceiverConfig;
        config.monitorSenderConfig = monitorSenderConfig;
        config.monitorRecordDSCPInfo = monitorRecordDSCPInfo;
        config.multiWorkerSetting = multiWorkerSetting;
        return config;
    }

    /**
     * @param componentSettings 要设置的组件配置
     */
    void setComponentSettings(List<ComponentSetting> componentSettings) {
        // Stores the caller's list itself, so later changes the caller makes to it show through
        // this config.
        this.componentSettings = componentSettings;
    }

    /**
     * @param providerSettingSets 要设置的provider配置
     */
    void setProviderSettingSets(List<ProviderSettingSet> providerSettingSets) {
        this.providerSettingSets = providerSettingSets;
    }

    /**
     * @param componentSettingSets 要设置的组件配置
     */
    void setComponentSettingSets(List<ComponentSettingSet> componentSettingSets) {
        this.componentSettingSets = componentSettingSets;
    }

    /**
     * @param providerSettings 要设置的provider配置
     */
    void setProviderSettings(List<ProviderSetting> providerSettings) {
        this.providerSettings = providerSettings;
    }

    /**
     * @param interfaceSettings 要设置的接口配置
     */
    void setInterfaceSettings(List<InterfaceSetting> interfaceSettings) {
        this.interfaceSettings = interfaceSettings;
    }

    /**
     * @param metaInfo 要设置的元信息
     */
    void setMetaInfo(MetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    /**
     * @param hostInfos 要设置的Host信息
     */
    void setHostInfos(List<HostInfo> hostInfos) {
        this.hostInfos = hostInfos;
    }

    /**
     * Parses the system file first and then the service files. Provider, component and interface
     * lists are built in local variables and assigned together, then set members are resolved and
     * the instance manager is swapped in. Throws InvalidConfigException when the system file is
     * missing or is not a regular file.
     */
    private void loadFromDirectory(File configDir) throws InvalidConfigException {
        // A fresh manager, so instances from a previous load are not carried over.
        InstanceInfoManager newIntanceInfoManager = new InstanceInfoManager();
        File systemFile = new File(configDir, "iserver-system.xml");
        if (systemFile.exists() && systemFile.isFile()) {
            SystemConfigParser c = new SystemConfigParser(systemFile);
            c.parse();
            this.metaInfo = c.getMetaInfo();
            this.hostInfos = c.getHostInfos();
            this.securitySetting = c.getSecuritySetting();
            this.clusterServiceConfig = c.getClusterServiceConfig();
            this.clusterSetting = c.getClusterSetting();
            if (clusterSetting.useLocalCluster == null) {
                if (hostInfos.size() > 0) {
                    try {
                        // The first host is cast to WebappHostInfo. A failed cast or a malformed
                        // URL falls to the catch, which sets false and logs a warning.
                        WebappHostInfo webappHostInfo = (WebappHostInfo) this.hostInfos.get(0);
                        if (clusterSetting.address != null) {
                            URL url = new URL(clusterSetting.address);
                            // URL.getPort returns -1 when the address has no explicit port, so
                            // such an address only matches a host port of -1.
                            if ((url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1") || url.getHost()
                                    .equals(Tool.getLocalHostIP()))
                                    && clusterSetting.address
                                            .endsWith(webappHostInfo.uriBase + "/cluster")
                                    && url.getPort() == webappHostInfo.port) {
                                clusterSetting.useLocalCluster = true;
                            } else {
                                clusterSetting.useLocalCluster = false;
                            }
                        }
                    } catch (Exception e) {
                        clusterSetting.useLocalCluster = false;
                        logger.warn(resourceManager
                                .getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADCONFIG_CLUSTERSETTING_ADDRESS_INVALID));
                    }
                }
            }
            this.reporterSettings = c.getClusterReporters();
            // A blank parsed token keeps the previous token, so a reload does not clear it.
            if (StringUtils.isNotBlank(c.getClusterServiceToken())) {
                this.serviceToken = c.getClusterServiceToken();
            }
            this.clusterMemberInfos = c.getClusterMemberInfos();
            this.clusterServiceFilterTypeInfos = c.getServiceFilters();
            this.defaultClusterServiceFilterTypeInfos = c.getDefaultServiceFilters();
            this.properties = c.getProperties();

            this.storageSettings = c.getStorageSettings();

            this.oAuthConfigs = c.getOAuthConfigs();
            this.oAuthMetas = c.getOAuthMetas();

            this.mobileAccessInfo = c.getMobileAccessInfo();
            this.iExpressServerInfo = c.getIExpressServerInfo();
            this.harLogConfig = c.getHarLogConfig();
            this.queryFilterConfig = c.getQueryFilterConfig();

            // The control token survives reloads. When the mode is enabled, the previous token is
            // kept if non-blank. Otherwise a new one is made from a random UUID with its four
            // dashes removed, which gives 32 hex characters. When the mode is disabled, the token
            // is whatever the parser produced.
            String oldToken = null;
            if (null != controllableSetting) {
                oldToken = controllableSetting.controlToken;
            }
            // The parser must return a non-null setting, since enabled is read right after and
            // again when the finder is chosen.
            this.controllableSetting = c.getControllableSetting();
            // 可控模式，启用的情况下，才会去设置Token
            if (controllableSetting.enabled) {
                if (StringUtils.isBlank(oldToken)) {
                    oldToken = UUID.randomUUID().toString().replace("-", "");
                }
                this.controllableSetting.controlToken = oldToken;
            }

            this.scheduledRestartSetting = c.getScheduledRebootSetting();
            this.messageQueueConfig = c.getMessageQueueConfig();

            this.emailNotifierSetting = c.getEmailNotifierSetting();
            this.performanceStatisticsSetting = c.getPerformanceStatisticsSetting();
            this.proxyAliasesSetting = c.getProxyAliasesSetting();
            this.instanceAccessDBConnectString = c.getInstanceAccessDBConnectString();

            this.relayServiceSetting = c.getRelayServiceSetting();
            this.sparkServerSetting = c.getSparkServerSetting();
            this.processingSetting = c.getProcessingSetting();
            this.multiWorkerSetting = c.getMultiWorkerSetting();
            this.repositoryConfig = c.getRepositoryConfig();

            List<ProviderSetting> providerSettingList = new ArrayList<ProviderSetting>();
            List<ProviderSettingSet> providerSettingSetList = new ArrayList<ProviderSettingSet>();
            List<ComponentSetting> componentSettingList = new ArrayList<ComponentSetting>();
            List<ComponentSettingSet> componentSettingSetList = new ArrayList<ComponentSettingSet>();
            List<InterfaceSetting> interfaceSettingList = new ArrayList<InterfaceSetting>();

            // The finder depends on the controllable flag just assigned, so it must be chosen
            // after that assignment.
            File[] serviceFiles = (this.controllableSetting.enabled
                    ? new ControllableModeServiceFilesFinder()
                    : new DefaultServiceFilesFinder()).listServiceFiles(configDir);
            // Entries that are not regular files are skipped. Files are parsed in array order and
            // merged in that order, so by-name lookups find the earliest file's entry when names
            // repeat.
            for (File file : serviceFiles) {
                if (file.isFile()) {
                    ServiceConfigParser sc = new ServiceConfigParser(file);
                    sc.parse();
                    // mergeLists may return the parser's own list when the accumulator is still
                    // empty, and later files are then appended to it.
                    providerSettingList = mergeLists(providerSettingList, sc.getProviderSettings());
                    interfaceSettingList = mergeLists(interfaceSettingList, sc.getInterfaceSettings());
                    componentSettingList = mergeLists(componentSettingList, sc.getComponentSettings());
                    providerSettingSetList = mergeLists(providerSettingSetList, sc.getProviderSettingSets());
                    componentSettingSetList = mergeLists(componentSettingSetList, sc.getComponentSettingSets());
                }
            }

            // All five lists are assigned together after every service file has been parsed. The
            // instance manager and the resolve steps below read these new fields.
            this.providerSettings = providerSettingList;
            this.providerSettingSets = providerSettingSetList;
            this.componentSettings = componentSettingList;
            this.componentSettingSets = componentSettingSetList;
            this.interfaceSettings = interfaceSettingList;

            // Instances are added per file first, then from the merged settings, using the lists
            // assigned just above.
            for (File file : serviceFiles) {
                newIntanceInfoManager.addFromFile(file, componentSettings, componentSettingSets,
                        interfaceSettings);
            }
            newIntanceInfoManager.addInstancesFromSettings(componentSettings, componentSettingSets,
                    interfaceSettings);
            // Resolution must follow the assignments above, because the find helpers read the new
            // top-level lists through listComponentSettings and listProviderSettings.
            resolveComponentSettings();
            resolveProviderSettings();
            this.instanceInfoManager = newIntanceInfoManager;
            File iportalSettingFile = new File(configDir, "iportal.xml");
            IportalSettingParser iportalSettingParser = null;
            // Only for the portal product type. If the setting file is missing, the bundled
            // default is written into the directory and parsed. If that write fails, the default
            // is parsed straight from a second stream on the resource.
            if (ProductTypeUtil.getProductType() == ProductTypeUtil.ProductType.iPortal) {

                if (iportalSettingFile.exists() && iportalSettingFile.isFile()) {
                    iportalSettingParser = new IportalSettingParser(iportalSettingFile);
                } else {
                    logger.warn(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_IPORTALFILE_NOTEXIST,
                            iportalSettingFile));
                    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                    InputStream inputStream =
                            classLoader.getResourceAsStream("com/torrerio/server/config/default_iportal.xml");
                    try {
                        // toByteArray reads the whole resource, and writeByteArrayToFile creates
                        // the file and any missing parent directories.
                        FileUtils.writeByteArrayToFile(iportalSettingFile, IOUtils.toByteArray(inputStream));
                        iportalSettingParser = new IportalSettingParser(iportalSettingFile);
                    } catch (IOException ioExcption) {

                        // A second stream is opened because the first may be partly consumed when
                        // the write failed.
                        InputStream defaultStream =
                                classLoader.getResourceAsStream("com/torrerio/server/config/default_iportal.xml");
                        iportalSettingParser = new IportalSettingParser(defaultStream);

                    } finally {
                        // Only the first stream is closed here. The second is handed to the
                        // parser.
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                // For other product types this block is skipped, and iportalSetting keeps whatever
                // value it had before.
                iportalSettingParser.parse();
                this.iportalSetting = iportalSettingParser.getIportalSetting();
            }
            // The monitor file is optional. Without it, the previous monitor values stay in place.
            File monitorSettingFile = new File(configDir, "iportal-monitor.xml");
            if (monitorSettingFile.exists() && monitorSettingFile.isFile()) {
                MonitorConfigParse monitorConfigParse = new MonitorConfigParse(monitorSettingFile);
                monitorConfigParse.parse();
                // Node, alarm, receiver and record-pool settings are taken only for the portal
                // product type. The sender config below is taken for any product type.
                if (ProductTypeUtil.getProductType() == ProductTypeUtil.ProductType.iPortal) {
                    this.monitorRecordDSCPInfo = monitorConfigParse.getMonitorRecordDSCPInfo();
                    this.monitorNodeInfos = monitorConfigParse.getMonitorNodeInfos();
                    this.alarmConfigs = monitorConfigParse.getAlarmConfigs();
                    this.monitorReceiverConfig = monitorConfigParse.getMonitorReceiverConfig();
                }
                this.monitorSenderConfig = monitorConfigParse.getMonitorSenderConfig();
            }

        } else {
            // Same message as the constructor's own check. This branch is reached when reload
            // finds the system file gone or replaced by a directory.
            throw new InvalidConfigException(
                    resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_SYSTEMFILE_NOTEXIST));
        }
    }

    /**
     * 合并list。
     *
     * @param list1 结果list
     * @param list2 被合并的list
     * @return 合并后的list
     */
    private <T> List<T> mergeLists(List<T> list1, List<T> list2) {
        // When list1 has elements, list2 is appended into list1 and list1 is returned. Otherwise
        // list2 itself is returned. Example: [] with [a] gives the parser's list [a]; [a] with [b,
        // c] gives [a, b, c] in the same object. list2 must be non-null whenever list1 has
        // elements.
        if (null != list1 && list1.size() > 0) {
            list1.addAll(list2);
            return list1;
        }
        return list2;
    }

    /**
     * @param securitySetting 要设置的安全设置。
     */
    void setSecuritySetting(SecuritySetting securitySetting) {
        // Stores the given object itself. getSecuritySetting still hands out copies of it.
        this.securitySetting = securitySetting;
    }

    void setMobileAccessInfo(MobileAccessInfo info) {
        this.mobileAccessInfo = info;
    }

    void setIExpressServerInfo(IExpressServerInfo iExpressServerInfo) {
        this.iExpressServerInfo = iExpressServerInfo;
    }

    /**
     * Same resolution as resolveProviderSettings, for component sets. Each member becomes a copy
     * of the top-level component setting of the same name carrying the member's enabled flag.
     * Unknown names are dropped with a warning, and null or unnamed members are dropped silently.
     */
    private void resolveComponentSettings() throws InvalidConfigException {
        if (null == componentSettingSets) {
            return;
        }
        for (ComponentSettingSet set : componentSettingSets) {
            if (null == set || null == set.settings) {
                continue;
            }
            List<ComponentSetting> list = new ArrayList<ComponentSetting>();
            for (ComponentSetting componentSetting : set.settings) {
                if (null == componentSetting || null == componentSetting.name) {
                    continue;
                }
                ComponentSetting setting = findComponentSetting(componentSetting.name, this);
                if (null == setting) {
                    logger.warn(resourceManager.getMessage(
                            ServerConfigResource.XMLCONFIGIMPL_LOADCOMPONENTSET_COMPONENTSETTING_NOTEXIST,
                            componentSetting.name));
                    continue;
                }
                // The copy keeps the enabled change local to this set.
                ComponentSetting settingClone = setting.copy();
                settingClone.enabled = componentSetting.enabled;

                list.add(settingClone);
            }
            set.settings = list;
        }
    }

    /**
     * First component setting with an equal name, in list order, or null. It reads a fresh copy of
     * the list on each call.
     */
    private ComponentSetting findComponentSetting(String name, Config config) throws InvalidConfigException {
        if (null == config.listComponentSettings()) {
            return null;
        }
        for (ComponentSetting setting : config.listComponentSettings()) {
            if (null != setting && null != setting.name && setting.name.equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Identity gives true at once. Otherwise both the superclass check and the field comparison
     * must hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return equalsSuper(obj) && fieldsEqual(obj);
    }

    private boolean equalsSuper(Object obj) {
        // The superclass is Object, so the first operand is true and identity-based Object.equals
        // is never consulted.
        return XMLConfigImpl.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * Compares 29 fields with EqualsBuilder. Fields not appended, such as configPath, listeners,
     * serviceToken, storageSettings, the instance manager and the writer, do not affect equality.
     */
    private boolean fieldsEqual(Object obj) {
        if (!(obj instanceof XMLConfigImpl)) {
            return false;
        }

        XMLConfigImpl config = (XMLConfigImpl) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.properties, config.properties);
        equalsBuilder.append(this.componentSettings, config.componentSettings);
        equalsBuilder.append(this.providerSettingSets, config.providerSettingSets);
        equalsBuilder.append(this.componentSettingSets, config.componentSettingSets);
        equalsBuilder.append(this.providerSettings, config.providerSettings);
        equalsBuilder.append(this.interfaceSettings, config.interfaceSettings);
        equalsBuilder.append(this.metaInfo, config.metaInfo);
        equalsBuilder.append(this.hostInfos, config.hostInfos);
        equalsBuilder.append(this.clusterMemberInfos, config.clusterMemberInfos);
        equalsBuilder.append(this.reporterSettings, config.reporterSettings);
        equalsBuilder.append(this.clusterServiceConfig, config.clusterServiceConfig);
        equalsBuilder.append(this.clusterSetting, config.clusterSetting);
        equalsBuilder.append(this.defaultClusterServiceFilterTypeInfos,
                config.defaultClusterServiceFilterTypeInfos);
        equalsBuilder.append(clusterServiceFilterTypeInfos, config.clusterServiceFilterTypeInfos);
        equalsBuilder.append(securitySetting, config.securitySetting);
        equalsBuilder.append(iExpressServerInfo, config.iExpressServerInfo);
        equalsBuilder.append(scheduledRestartSetting, config.scheduledRestartSetting);
        equalsBuilder.append(messageQueueConfig, config.messageQueueConfig);
        equalsBuilder.append(emailNotifierSetting, config.emailNotifierSetting);
        equalsBuilder.append(proxyAliasesSetting, config.proxyAliasesSetting);
        equalsBuilder.append(iportalSetting, config.iportalSetting);
        equalsBuilder.append(relayServiceSetting, config.relayServiceSetting);
        equalsBuilder.append(oAuthConfigs, config.oAuthConfigs);
        equalsBuilder.append(oAuthMetas, config.oAuthMetas);
        equalsBuilder.append(monitorNodeInfos, config.monitorNodeInfos);
        equalsBuilder.append(monitorReceiverConfig, config.monitorReceiverConfig);
        equalsBuilder.append(monitorSenderConfig, config.monitorSenderConfig);
        equalsBuilder.append(alarmConfigs, config.alarmConfigs);
        equalsBuilder.append(monitorRecordDSCPInfo, config.monitorRecordDSCPInfo);
        return equalsBuilder.isEquals();
    }

    @Override
    public final int hashCode() {
        // Uses the same 29 fields as fieldsEqual, so equal configs hash equally. The value changes
        // when a reload replaces those fields. Being final, subclasses cannot make it disagree
        // with equals.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.properties);
        builder.append(this.componentSettings);
        builder.append(this.providerSettingSets);
        builder.append(this.componentSettingSets);
        builder.append(this.providerSettings);
        builder.append(this.interfaceSettings);
        builder.append(this.metaInfo);
        builder.append(this.hostInfos);
        builder.append(this.clusterMemberInfos);
        builder.append(this.reporterSettings);
        builder.append(this.clusterServiceConfig);
        builder.append(this.clusterSetting);
        builder.append(this.defaultClusterServiceFilterTypeInfos);
        builder.append(this.clusterServiceFilterTypeInfos);
        builder.append(this.securitySetting);
        builder.append(iExpressServerInfo);
        builder.append(this.scheduledRestartSetting);
        builder.append(this.messageQueueConfig);
        builder.append(this.emailNotifierSetting);
        builder.append(this.proxyAliasesSetting);
        builder.append(this.iportalSetting);
        builder.append(this.relayServiceSetting);
        builder.append(this.oAuthConfigs);
        builder.append(this.oAuthMetas);
        builder.append(this.monitorNodeInfos);
        builder.append(this.monitorReceiverConfig);
        builder.append(this.monitorSenderConfig);
        builder.append(this.alarmConfigs);
        builder.append(this.monitorRecordDSCPInfo);

        return builder.toHashCode();
    }

    @Override
    public ConfigWriter getWriter() {
        // Null for instances built by copy(), since only the public constructor creates the
        // writer.
        return writer;
    }

    @Override
    public InstanceInfoManager getInstanceInfoManager() {
        // Returns the manager built by the latest load, or the copy made for copied instances.
        return this.instanceInfoManager;
    }

    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        return scheduledRestartSetting;
    }

    /**
     * Read from the {@code license} element of iserver-system.xml, in the form a restore writes
     * it there.
     */
    @Override
    public ClassicLicenseSetting getClassicLicenseSetting() {
        return readLicenseSetting(ClassicLicenseSetting.class);
    }

    /**
     * The {@code license} element read as an education licence setting, when the education
     * licence is its licence mode.
     */
    @Override
    public EduLicenseSetting getEduLicenseSetting() {
        EduLicenseSetting setting = readLicenseSetting(EduLicenseSetting.class);
        // Returns null unless the parsed licenseMode equals LicenseMode.EduLicense, so the same
        // element never answers as both kinds.
        return setting != null && LicenseMode.EduLicense.equals(setting.licenseMode) ? setting : null;
    }

    /**
     * Reads the file from disk on every call, not the loaded state, so it reflects the current
     * file without a reload. Returns null when the file is not a regular file or has no license
     * child. XMLTransformUtils maps an element named license onto the requested class.
     */
    private <T> T readLicenseSetting(Class<T> settingClass) {
        File systemFile = new File(configPath, "iserver-system.xml");
        if (!systemFile.isFile()) {
            return null;
        }
        Node licenseNode = XMLTool.getChildNode(XMLTool.parse(systemFile).getDocumentElement(), "license");
        if (licenseNode == null) {
            return null;
        }
        return XMLTransformUtils.fromNode(licenseNode, new String[] {"license"}, new Class<?>[] {settingClass});
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        return messageQueueConfig;
    }

    @Override
    public EmailNotifierSetting getEmailNotifierSetting() {
        return emailNotifierSetting;
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return proxyAliasesSetting;
    }

    @Override
    public String getInstanceAccessDBConnectString() {
        return instanceAccessDBConnectString;
    }

    @Override
    public IportalSetting getIportalSetting() {
        return iportalSetting;
    }

    @Override
    public List<OAuthConfig> getOAuthConfigs() {
        return oAuthConfigs;
    }

    @Override
    public String getOAuthMetas() {
        return this.oAuthMetas;
    }

    @Override
    public List<OAuthMeta> listOAuthMetas() {
        List<OAuthMeta> oAuthMetaList = new ArrayList<OAuthMeta>();
        // A blank or null text gives an empty list rather than null.
        if (StringUtils.isBlank(oAuthMetas)) {
            return oAuthMetaList;
        }
        // The text is cut at each "<meta". Only pieces containing "property" anywhere, ignoring
        // case, become entries.
        String[] metasTokens = StringUtils.splitByWholeSeparator(oAuthMetas, "<meta");
        for (String tokens : metasTokens) {
            if (StringUtils.containsIgnoreCase(tokens, "property")) {
                OAuthMeta oAuthMeta = new OAuthMeta();
                // Each piece is split on single spaces into key=value tokens. Example: "
                // property=og:title content=Demo" gives property "og:title" and content "Demo".
                // Only whitespace is trimmed, so quotes around a value are kept.
                String[] metaTokens = StringUtils.splitByWholeSeparator(tokens, " ");
                for (String token : metaTokens) {
                    if (StringUtils.contains(token, "=")) {
                        String[] keyValue = StringUtils.splitByWholeSeparator(token, "=");
                        String key = StringUtils.trim(keyValue[0]);
                        String value = StringUtils.trim(keyValue[1]);
                        if (key.equalsIgnoreCase("property")) {
                            oAuthMeta.property = value;
                        } else if (key.equalsIgnoreCase("content")) {
                            oAuthMeta.content = value;
                        }
                    }
                }
                // The entry is added even if no property or content pair was found, in which case
                // those fields keep their defaults.
                oAuthMetaList.add(oAuthMeta);
            }
        }
        return oAuthMetaList;
    }

    @Override
    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return performanceStatisticsSetting;
    }

    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        return relayServiceSetting;
    }

    @Override
    public SparkServerSetting getSparkServerSetting() {
        return sparkServerSetting;
    }

    @Override
    public DistributeAnalysisSetting getProcessingSetting() {
        return processingSetting;
    }

    @Override
    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        // A new list over the same elements, so adding or removing entries leaves the stored
        // monitor nodes alone.
        return new ArrayList<MonitorNodeInfo>(this.monitorNodeInfos);
    }

    @Override
    public MonitorReceiverConfig getMonitorReceiverConfig() {
        return monitorReceiverConfig;
    }

    @Override
    public MonitorSenderConfig getMonitorSenderConfig() {
        return monitorSenderConfig;
    }

    @Override
    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        return monitorRecordDSCPInfo;
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        return multiWorkerSetting;
    }

    @Override
    public List<AlarmConfig> getAlarmConfigs() {
        // A new list over the same elements, like getMonitorNodeInfos.
        return new ArrayList<AlarmConfig>(this.alarmConfigs);

    }

    @Override
    public RepositoryConfig getRepositoryConfig() {
        return repositoryConfig;
    }

}
