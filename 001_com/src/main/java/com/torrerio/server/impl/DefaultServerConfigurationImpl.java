/*
 * Implements ServerConfiguration by forwarding each change to the ServerImpl passed to the
 * constructor, keeping local copies of some settings, and raising events through one
 * ServerConfigurationListener delegate. Component, provider and interface reads go to the Config
 * taken from the server's ServiceBeansManager, and storage settings go to the TileSourceContainer
 * singleton. The cluster, reporter, HAR log, restart and message queue managers arrive by setter
 * or from the server, and getters return fresh default objects while a manager is null. Most
 * update methods return early when the new value equals the current one. Many raise their event in
 * a finally block, so listeners hear of the change even when the server call throws.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.config.ClusterManager;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HarLogConfigManager;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MessageQueueConfigManager;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.ServerRestartManager;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.tilesource.TileSourceContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 提供对 GIS 服务器配置信息的操作
 */
public class DefaultServerConfigurationImpl implements ServerConfiguration {

    /**
     * Shared by all instances, this localized logger is backed by the commontypes resource bundle.
     */
    private static ResourceManager resourceManager = ResourceManager.getCommontypesResource();

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(DefaultServerConfigurationImpl.class);
    /**
     * Events are raised by calling methods on this delegate, and addListener registers listeners
     * on it through SimpleEventHelper. The server receives the same delegate in the constructor.
     */
    private ServerConfigurationListener listenerDelegate = SimpleEventHelper
            .createDelegate(ServerConfigurationListener.class);
    private ServerImpl server;
    private Config config;
    /**
     * These start as Unload placeholders, so getClusterSetting and the cluster service methods
     * have a target before the real managers are set.
     */
    private ClusterManager clusterManager = new UnloadClusterManager();
    /**
     * This comes from the server in the constructor and can be null, which updateClusterReporter
     * checks.
     */
    private ClusterReporterManager clusterReporterManager;
    private ClusterServiceManager clusterServiceManager = new UnloadClusterServiceManager();
    /**
     * These stay null until their setters run, and their getters and updaters fall back to
     * defaults or do nothing while they are null.
     */
    private HarLogConfigManager harLogConfigManager;
    private ServerRestartManager serverRestartManager;
    private MessageQueueConfigManager messageQueueConfigManager;

    /**
     * These local values are the baseline that the update methods compare against to skip
     * unchanged input. The proxy aliases field is used only for that comparison, since reads go to
     * the server.
     */
    private EmailNotifierSetting emailNotifierSetting = new EmailNotifierSetting();
    private ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();
    /**
     * This mirrors the server's global properties. The constructor seeds it, and every add or
     * remove path writes it next to the matching server call.
     */
    private Map<String, String> globalProperties = new HashMap<String, String>();
    /**
     * This is filled lazily from the server config on first read, or replaced by
     * updateIportalSetting.
     */
    private IportalSetting iportalSetting;

    /**
     * This holds the last accepted host info and is used only to detect an unchanged value in
     * updateHostInfo.
     */
    private HostInfo hostInfo;
    private ServiceBeansManager serviceBeansManager;
    private RelayServiceSetting relayServiceSetting;


    /**
     * config is assigned only when the server supplies a ServiceBeansManager. The reporter manager
     * is subscribed to events only when it also implements ServerConfigurationListener.
     */
    public DefaultServerConfigurationImpl(ServerImpl server) {
        this.server = server;
        this.server.setServerConfigurationListeners(listenerDelegate);
        this.serviceBeansManager = server.getServiceBeansManager();
        if (this.serviceBeansManager != null) {
            config = this.serviceBeansManager.getConfig();
        }
        clusterReporterManager = this.server.getClusterReporterManager();
        if (clusterReporterManager instanceof ServerConfigurationListener) {
            addListener((ServerConfigurationListener) clusterReporterManager);
        }
        // The mirror copies the server's entries at construction, so later changes made directly
        // on the server are not reflected here.
        this.globalProperties.putAll(this.server.getGlobalProperties());
    }

    /**
     * The server is updated first and the mirror second. The event in finally fires even if the
     * server throws, and the old value returned is the server's, not the mirror's.
     */
    @Override
    public String setGlobalProperty(String key, String value) {
        try {
            logger.debug("set property {} to {}", key, value);
            String oldValue = server.setGlobalProperty(key, value);
            globalProperties.put(key, value);
            return oldValue;
        } finally {
            listenerDelegate.onGlobalPropertyUpdated(this, key);
        }
    }

    /**
     * Each key is removed from the server and then from the mirror, and one event carries all the
     * keys. Keys that are not present are simply passed along.
     */
    @Override
    public void removeGlobalProperties(String... keys) {
        try {
            server.removeGlobalProperties(keys);
            for (String key : keys) {
                this.globalProperties.remove(key);
            }
        } finally {
            listenerDelegate.onGlobalPropertiesRemoved(this, keys);
        }
    }

    /**
     * A new HashMap is returned on each call, so callers can change the result without touching
     * the mirror.
     */
    @Override
    public Map<String, String> getGlobalProperties() {
        Map result = new HashMap();
        result.putAll(globalProperties);
        return result;
    }

    @Override
    public void addListener(ServerConfigurationListener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    @Override
    public void setClusterManager(ClusterManager manager) {
        this.clusterManager = manager;
    }

    @Override
    public void setServerRestartManager(ServerRestartManager serverRestartManager) {
        this.serverRestartManager = serverRestartManager;
    }

    @Override
    public void setMessageQueueConfigManager(MessageQueueConfigManager messageQueueConfigManager) {
        this.messageQueueConfigManager = messageQueueConfigManager;
    }

    @Override
    public ClusterSetting getClusterSetting() {
        return clusterManager.getSetting();
    }

    /**
     * Returns early when the manager already holds an equal setting. The event carries the
     * manager's setting after the update, which may differ from the argument.
     */
    @Override
    public void updateClusterSetting(ClusterSetting setting) {
        if (clusterManager.getSetting().equals(setting)) {
            return;
        }
        clusterManager.update(this, setting);
        listenerDelegate.onClusterSettingUpdated(clusterManager.getSetting());
    }

    @Override
    public void updateClusterReporter(List<ReporterSetting> newReporterSettings) {
        List<ReporterSetting> settings = newReporterSettings == null
                || newReporterSettings.size() == 0 ? new LinkedList<ReporterSetting>() : new LinkedList<ReporterSetting>(newReporterSettings);

        // The comparison is done as sets, so order and duplicates are ignored. For example,
        // reporters [A, B] against current [B, A] cause no update and no event.
        if (clusterReporterManager != null
                && !new HashSet<ReporterSetting>(settings).equals(new HashSet<ReporterInfo>(clusterReporterManager.getReporterInfos()))) {

            clusterReporterManager.updateClusterReporterSetting(settings);
            // Unlike most updaters, this event is not in a finally block, so it is skipped when
            // the update throws.
            listenerDelegate.onClusterReportersUndated(clusterReporterManager.getReporterInfos());
        }
    }

    @Override
    public List<ReporterInfo> getReporterInfos() {
        return clusterReporterManager.getReporterInfos();
    }

    @Override
    public void setHarLogConfigManager(HarLogConfigManager manager) {
        this.harLogConfigManager = manager;
    }

    /**
     * Nothing happens when no manager is set or the config is unchanged. Otherwise the event fires
     * with the argument even if the update throws.
     */
    @Override
    public void updateHarLogConfig(HarLogConfig setting) {
        if (harLogConfigManager == null || harLogConfigManager.getHarLogConfig().equals(setting)) {
            return;
        }
        try {
            harLogConfigManager.update(setting);
        } finally {
            listenerDelegate.onHarLogConfigUpdated(setting);
        }

    }

    /**
     * With no manager set, a new default HarLogConfig is returned on each call.
     */
    @Override
    public HarLogConfig getHarLogConfig() {
        if (null == harLogConfigManager) {
            return new HarLogConfig();
        }
        return harLogConfigManager.getHarLogConfig();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EmailNotifierSetting getEmailNotifierSetting() {
        return this.emailNotifierSetting;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateEmailNotifierSetting(EmailNotifierSetting setting) {
        if (setting == null || setting.equals(this.emailNotifierSetting)) {
            return;
        }
        try {
            this.emailNotifierSetting = setting;
            server.updateEmailNotifierSetting(this.emailNotifierSetting);
        } finally {
            listenerDelegate.onEmailNotifierSettingUpdated(this.emailNotifierSetting);
        }
    }

    /**
     * With no restart manager set, a new default setting is returned.
     */
    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        if (this.serverRestartManager == null) {
            return new ScheduledRestartSetting();
        }
        return this.serverRestartManager.getScheduledRestartSetting();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateScheduledRebootSetting(ScheduledRestartSetting setting) {
        if (serverRestartManager == null || setting == null) {
            return;
        }
        try {
            serverRestartManager.updateScheduledRebootSetting(setting);
        } finally {
            listenerDelegate.onScheduledRebootSettingUpdated(setting);
        }
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        if (null == messageQueueConfigManager) {
            return new MessageQueueConfig();
        }
        return messageQueueConfigManager.getMessageQueueConfig();
    }

    /**
     * This follows the same pattern as updateHarLogConfig: skip when there is no manager or the
     * config is unchanged, and notify in finally.
     */
    @Override
    public void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
        if (messageQueueConfigManager == null || messageQueueConfigManager.getMessageQueueConfig().equals(messageQueueConfig)) {
            return;
        }
        try {
            messageQueueConfigManager.updateMessageQueueConfig(messageQueueConfig);
        } finally {
            listenerDelegate.onMessageQueueConfigUpdated(messageQueueConfig);
        }
    }

    /**
     * props is the complete desired map. Keys missing from it are removed, and keys that
     * ConfigUpdateUtil reports as changed are written. Example: with mirror {a=1, b=2} and props
     * {a=1, c=3}, b is removed; if c is reported, the server receives all of props, the mirror
     * becomes {a=1, c=3}, and the event lists only c. An empty map removes every key.
     */
    @Override
    public void updateGlobalProperties(Map<String, String> props) {
        if (props == null) {
            return;
        }
        Map<String, String> updatedProps = ConfigUpdateUtil.getUpdatedProperties(globalProperties, props);
        List<String> removedKeys = new ArrayList<String>();
        // A key being removed is dropped from updatedProps, so it is not also reported as updated.
        for (String key : globalProperties.keySet()) {
            if (!props.containsKey(key)) {
                removedKeys.add(key);
                updatedProps.remove(key);
            }
        }

        if (removedKeys.size() > 0) {
            // Removal goes through removeGlobalProperties, so the server, the mirror and the
            // removal event stay in step.
            removeGlobalProperties(removedKeys.toArray(new String[removedKeys.size()]));
        }
        if (updatedProps.size() > 0) {
            // The server is given the whole desired map, while the mirror and the event cover only
            // the changed keys.
            server.updateGlobalProperties(props);
            Set<String> keys = updatedProps.keySet();
            for (String key : keys) {
                globalProperties.put(key, props.get(key));
            }
            listenerDelegate.onGlobalPropertiesUpdated(this, keys.toArray(new String[keys.size()]));
        }
    }

    /**
     * The id is trimmed before it is used as the container key.
     */
    @Override
    public void addStorageSetting(StorageSetting setting) {
        getTileSourceContainer().put(setting.id.trim(), setting.tileSourceInfo);
    }

    @Override
    public void removeStorageSetting(String storageId) {
        getTileSourceContainer().delete(storageId);
    }

    /**
     * This reconciles the container with the list. A listed id that already exists is replaced
     * only when its tile source info differs, and an unknown id is added.
     */
    @Override
    public void updateStorageSettings(List<StorageSetting> storageSettings) {
        TileSourceContainer container = getTileSourceContainer();
        // names is a snapshot taken before any change, so entries added by the first loop are
        // never considered for deletion by the second.
        String[] names = container.names();
        for (StorageSetting setting : storageSettings) {
            if (ArrayUtils.contains(names, setting.id)) {
                if (!container.getTileSourceInfo(setting.id).equals(setting.tileSourceInfo)) {
                    container.delete(setting.id);
                    container.put(setting.id, setting.tileSourceInfo);
                } else {
                    continue;
                }
            } else {
                container.put(setting.id, setting.tileSourceInfo);
            }
        }

        for (String name : names) {
            // Untitled entries are kept even when no setting lists them. Every other pre-existing
            // name that is missing from the list is deleted.
            if (!TileSourceContainer.isUntitledName(name)) {
                if (findStorageSetting(name, storageSettings) == null) {
                    container.delete(name);
                }
            }
        }
    }

    /**
     * Every storage method reaches the container through this single accessor.
     */
    TileSourceContainer getTileSourceContainer() {
        return TileSourceContainer.getInstance();
    }

    /**
     * Returns null for a null or empty list. It skips null entries and entries with null ids, and
     * returns the first setting whose id matches.
     */
    StorageSetting findStorageSetting(String id, List<StorageSetting> storageSettings) {
        if (storageSettings == null || storageSettings.size() == 0) {
            return null;
        }
        for (StorageSetting setting : storageSettings) {
            if (null != setting && null != setting.id && setting.id.equals(id)) {
                return setting;
            }
        }
        return null;
    }

    @Override
    public void setClusterServiceManager(ClusterServiceManager manager) {
        this.clusterServiceManager = manager;
    }

    /**
     * There is no equality check. The event carries the manager's config after the call rather
     * than the argument, and it fires even if the update throws.
     */
    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig setting) {
        try {
            clusterServiceManager.updateClusterServiceConfig(setting);
        } finally {
            listenerDelegate.onClusterServiceConfigUpdated(clusterServiceManager.getClusterServiceConfig());
        }
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return clusterServiceManager.getClusterServiceConfig();
    }

    /**
     * The event carries the argument, not a value re-read from the manager.
     */
    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo memberInfo) {
        try {
            clusterServiceManager.updateClusterMemberInfo(memberInfo);
        } finally {
            listenerDelegate.onClusterMemberInfoUpdated(memberInfo);
        }
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        return clusterServiceManager.getClusterMemberInfo();
    }

    /**
     * Any host info type is stored, but only a WebappHostInfo raises an event.
     */
    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        if (hostInfo == null || hostInfo.equals(this.hostInfo)) {
            return;
        }
        this.hostInfo = hostInfo;
        if (hostInfo instanceof WebappHostInfo) {
            listenerDelegate.onWebappHostInfoUpdated((WebappHostInfo) hostInfo);
        }
    }


    @Override
    public List<ComponentSetting> listComponentSettings() {
        return config.listComponentSettings();
    }

    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        return config.listComponentSettingSets();
    }

    @Override
    public List<ProviderSetting> listProviderSettings() {
        return config.listProviderSettings();
    }

    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        return config.listProviderSettingSets();
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        return config.listInterfaceSettings();
    }

    @Override
    public List<InstanceInfo> getAllInstanceInfos() {
        return server.getAllServiceSetting();
    }

    /**
     * Builds entries for service instances the cluster monitor reports that are not configured
     * locally. With no monitor, an empty list is returned.
     */
    @Override
    public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
        List<InstanceInfo> instanceInfos = getAllInstanceInfos();
        Monitor monitor = MonitorFactory.getInstance();
        if (monitor == null) {
            return new ArrayList<InstanceInfo>();
        }
        Set<String> instanceNames = new HashSet<String>();
        for (InstanceInfo info : instanceInfos) {
            instanceNames.add(info.name);
        }

        List<ServiceInfo> infos = monitor.getServiceInfos();
        List<InstanceInfo> result = new ArrayList<InstanceInfo>();
        Set<String> cachedNames = new HashSet<String>();
        for (ServiceInfo info : infos) {
            String instanceName = info.name;
            // The text up to and including the first '_' is dropped and '^' becomes '/'. For
            // example "node1_map-world^rest" gives "map-world/rest". A name with no '_' is kept
            // whole, because indexOf returns -1 and +1 gives 0.
            String name = instanceName.substring(instanceName.indexOf('_') + 1).replace("^", "/");
            // cachedNames stops duplicates when several members report the same instance.
            if (!instanceNames.contains(name) && !cachedNames.contains(name)){
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = name;
                // The converted name is split at its first '/' into component and interface names.
                // From "map-world/rest" this gives component "map-world" and interface "rest".
                instanceInfo.componentName = name.substring(0, name.indexOf('/'));
                instanceInfo.interfaceName = name.substring(name.indexOf('/') + 1);
                instanceInfo.interfaceType = info.protocol;
                instanceInfo.componentType = info.type;
                instanceInfo.enabled = true;
                result.add(instanceInfo);
                cachedNames.add(name);
            }
        }

        return result;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String providerSettingSetName) {
        return config.getProviderSettingSet(providerSettingSetName);
    }

    @Override
    public ProviderSetting getProviderSetting(String providerSettingName) {
        return config.getProviderSetting(providerSettingName);
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String componentSettingSetName) {
        return config.getComponentSettingSet(componentSettingSetName);
    }

    @Override
    public ComponentSetting getComponentSetting(String componentSettingName) {
        return config.getComponentSetting(componentSettingName);
    }

    /**
     * This is a linear scan of all instances, and the first one with an equal name is returned, or
     * null if none matches.
     */
    @Override
    public InstanceInfo getInstanceInfo(String instanceName) {

        List<InstanceInfo> instanceInfoList = getAllInstanceInfos();
        for (InstanceInfo instanceInfo : instanceInfoList) {
            if (instanceName.equals(instanceInfo.name)) {
                return instanceInfo;
            }
        }
        return null;
    }
    /**
     * If the server rejects the setting, the exception propagates and no event fires. Otherwise
     * the event carries the setting as re-read from config by name.
     */
    @Override
    public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        server.addProviderSetting(providerSetting);
        ProviderSetting setting = getProviderSetting(providerSetting.name);
        listenerDelegate.onProviderSettingAdded(setting);
    }
    /**
     * Removal and the provider-set methods below only forward to the server and raise no events.
     */
    @Override
    public void removeProviderSetting(String providerName) {
        server.removeProviderSetting(providerName);
    }
    /**
     * The old value is captured before the update. The new value is looked up by the new setting's
     * name, so a rename is reported as old and new under different names.
     */
    @Override
    public void updateProviderSetting(String providerName, ProviderSetting setting) throws InvalidConfigException {
        ProviderSetting old = getProviderSetting(providerName);
        server.updateProviderSetting(providerName, setting);
        ProviderSetting newSetting = getProviderSetting(setting.name);

        listenerDelegate.onProviderSettingUpdated(old, newSetting);
    }
    @Override
    public void updateProviderSettingSet(String providerSetName, ProviderSettingSet set) {
        server.updateProviderSettingSet(providerSetName, set);
    }
    @Override
    public void removeProviderSettingSet(String providerSetName) {
        server.removeProviderSettingSet(providerSetName);
    }
    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSet) {
        server.addProviderSettingSet(providerSet);
    }
    /**
     * A pre-change event fires before the server call. The post-change event fires only if a set
     * with that name can be read back afterwards, and it carries the argument rather than the
     * stored set.
     */
    @Override
    public void addComponentSettingSet(ComponentSettingSet set) {
        listenerDelegate.onAddComponentSettingSet(set);
        server.addComponentSettingSet(set);
        ComponentSettingSet added = getComponentSettingSet(set.name);
        if (added != null) {
            listenerDelegate.onComponentSettingSetAdded(set);
        }
    }
    /**
     * Returns quietly when no set has that name. The set captured before removal is what the
     * post-removal event carries.
     */
    @Override
    public void removeComponentSettingSet(String componentSetName) {
        ComponentSettingSet set = getComponentSettingSet(componentSetName);
        if (set == null) {
            return;
        }
        listenerDelegate.onRemoveComponentSetting(componentSetName);
        server.removeComponentSettingSet(componentSetName);

        listenerDelegate.onComponentSettingSetRemoved(set);
    }

    /**
     * Nothing happens when the old set is missing. The new set is looked up by its possibly new
     * name, and the post-change event fires only if it is found.
     */
    @Override
    public void updateComponentSettingSet(String componentSetName, ComponentSettingSet set) {
        ComponentSettingSet old = getComponentSettingSet(componentSetName);
        if (old == null) {
            return;
        }
        listenerDelegate.onEditComponentSettingSet(componentSetName, set);
        server.updateComponentSettingSet(componentSetName, set);
        ComponentSettingSet newSet = getComponentSettingSet(set.name);
        if (newSet != null) {
            listenerDelegate.onComponentSettingSetUpdated(old, newSet);
        }
    }

    @Override
    public void removeInterfaceSetting(String interfaceName) {
        server.removeInterfaceSetting(interfaceName);
    }

    /**
     * Both settings are looked up by name around the server call. The event fires only when the
     * old name existed before and the new name exists after.
     */
    @Override
    public void updateInterfaceSetting(String oldSetting, InterfaceSetting newSetting) {

        InterfaceSetting oldInterfaceSetting = findInterfaceSetting(oldSetting);
        server.updateInterfaceSetting(oldSetting, newSetting);
        InterfaceSetting tmp = findInterfaceSetting(newSetting.name);
        if (oldInterfaceSetting != null && tmp != null) {
            listenerDelegate.onInterfaceSettingUpdated(oldInterfaceSetting, tmp);
        }

    }


    /**
     * Comparison uses StringUtils.equals, so a null name matches a setting whose name is null.
     * Returns the first match or null.
     */
    private InterfaceSetting findInterfaceSetting(String oldSetting) {
        List<InterfaceSetting> settingList = listInterfaceSettings();
        InterfaceSetting result = null;
        for (InterfaceSetting interfaceSetting : settingList) {
            if (StringUtils.equals(oldSetting, interfaceSetting.name)) {
                result = interfaceSetting;
                break;
            }
        }
        return result;
    }

    /**
     * The pre-change event and the server call always run. The post-change event fires with
     * whatever is read back by name, which may be null.
     */
    @Override
    public void addComponentSetting(ComponentSetting componentSettint) {
        listenerDelegate.onAddComponentSetting(componentSettint);
        server.addComponentSetting(componentSettint);
        ComponentSetting setting = this.getComponentSetting(componentSettint.name);
        listenerDelegate.onComponentSettingAdded(setting);
    }
    @Override
    public void removeComponentSetting(String componentName) {
        ComponentSetting component = getComponentSetting(componentName);
        if (component == null) {
            return;
        }
        listenerDelegate.onRemoveComponentSetting(componentName);
        server.removeComponentSetting(componentName);

        listenerDelegate.onComponentSettingRemoved(component);
    }
    /**
     * The old setting is copied, so the before value given to listeners stays fixed even if the
     * update changes the stored object in place. Nothing after the lookup runs when either lookup
     * finds no setting.
     */
    @Override
    public void updateComponentSetting(String oldComponentName, ComponentSetting newComponent) {
        ComponentSetting oldSetting = getComponentSetting(oldComponentName);
        if (oldSetting == null) {
            return;
        }
        oldSetting = oldSetting.copy();
        listenerDelegate.onEditComponentSetting(oldComponentName, newComponent);
        server.updateComponentSetting(oldComponentName, newComponent);
        ComponentSetting newSetting = getComponentSetting(newComponent.name);
        if (newSetting == null) {
            return;
        }
        listenerDelegate.onComponentSettingUpdated(oldSetting, newSetting);
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        server.addInterfaceSetting(interfaceSetting);
    }
    /**
     * Null or empty lists are ignored. Interface and provider-set batches raise no event, while
     * component, component-set and provider batches raise one event for the whole list before any
     * removal.
     */
    @Override
    public void removeInterfaces(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        for (String name : list) {
            server.removeInterfaceSetting(name);
        }
    }

    @Override
    public void removeComponentSets(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        listenerDelegate.onRemoveComponentSets(list);
        for (String name : list) {
            server.removeComponentSettingSet(name);
        }
    }
    @Override
    public void removeComponents(List<String> list) {
        if(list == null || list.size() == 0) {
            return ;
        }
        listenerDelegate.onRemoveComponents(list);
        for (String name : list) {
            server.removeComponentSetting(name);
        }
    }

    @Override
    public void removeProviderSets(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        for (String name : list) {
            server.removeProviderSettingSet(name);
        }
    }
    @Override
    public void removeProviders(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        listenerDelegate.onRemoveProviders(list);
        for (String name : list) {
            server.removeProviderSetting(name);
        }
    }

    /**
     * These three forward the names to the server as an array and do nothing for a null or empty
     * list.
     */
    @Override
    public void removeServices(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        server.removeServices(list.toArray(new String[list.size()]));
    }

    @Override
    public void disableServices(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        server.disableServices(list.toArray(new String[list.size()]));
    }

    @Override
    public void enableServices(List<String> list) {
        if(list == null || list.size() == 0) {
            return;
        }
        server.enableServices(list.toArray(new String[list.size()]));
    }

    @Override
    public void restartAllServiceInstances() {
        server.reset();
    }

    /**
     * The token is read from the server's own config, not from the config field.
     */
    @Override
    public String getServiceToken() {
        return this.server.getConfig().getServiceToken();
    }

    /**
     * The event fires only after the server accepts the token, since it is not in a finally block.
     */
    @Override
    public void updateServiceToken(String token) {
        this.server.updateServiceToken(token);
        listenerDelegate.onServiceTokenUpdated(token);
    }

    @Override
    public List<ProxyNodeInfo> getProxyNodeInfos() {
        return server.getProxyNodeManager().getProxyNodes();
    }

    @Override
    public List<ProxyServiceInfo> getProxyServiceInfos() {
        return server.getProxyServiceManager().getProxyServices();
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return server.getProxyAliasesSetting();
    }

    /**
     * The comparison is against the local field, which starts as a new ProxyAliasesSetting, so a
     * setting equal to that default is ignored. Reads elsewhere come from the server.
     */
    @Override
    public void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
        if (proxyAliasesSetting == null || proxyAliasesSetting.equals(this.proxyAliasesSetting)) {
            return;
        }
        try {
            this.proxyAliasesSetting = proxyAliasesSetting;
            server.updateProxyAliasesSetting(proxyAliasesSetting);
        } finally {
            listenerDelegate.onProxyAliasesSettingUpdated(proxyAliasesSetting);
        }
    }

    /**
     * Loaded from the server config on the first call and cached. After that, only
     * updateIportalSetting changes it.
     */
    @Override
    public IportalSetting getIportalSetting() {
        if (iportalSetting == null) {
            iportalSetting = server.getConfig().getIportalSetting();
        }
        return iportalSetting;
    }

    /**
     * Only the local copy is replaced and listeners notified. This class makes no server call for
     * it.
     */
    @Override
    public void updateIportalSetting(IportalSetting setting) {
        if (setting == null || setting.equals(this.iportalSetting)) {
            return;
        }
        try {
            this.iportalSetting = setting;
        } finally {
            listenerDelegate.onIportalSettingUpdated(this.iportalSetting);
        }
    }


    /**
     * Once a value has been set through updateRelayServiceSetting, that value is returned. Until
     * then, each call reads from the server config without caching.
     */
    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        if (null != relayServiceSetting) {
            return relayServiceSetting;
        }
        return server.getConfig().getRelayServiceSetting();
    }



    /**
     * Like the iportal update, this only replaces the local copy and notifies listeners.
     */
    @Override
    public void updateRelayServiceSetting(RelayServiceSetting setting) {
        if (setting == null || setting.equals(this.relayServiceSetting)) {
            return;
        }
        try {
            this.relayServiceSetting = setting;
        } finally {
            listenerDelegate.onRelayServiceSetting(this.relayServiceSetting);
        }
    }
}
