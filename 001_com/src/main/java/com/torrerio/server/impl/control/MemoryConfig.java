/*
 * Keeps provider, component and interface settings, plus their named sets, in plain in-memory
 * lists. It implements the read side of Config by scanning those lists, and adds methods for
 * building and editing the data. An instance can be seeded from another Config's list snapshots,
 * changed through the set, add, remove, update and clear methods, and read back through the Config
 * lookups and list methods, which hand out copies. A name lookup returns the first match in list
 * order. The property map is separate from the five lists, and every other Config member here
 * returns null or throws UnsupportedOperationException.
 */
package com.torrerio.server.impl.control;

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
import com.torrerio.server.config.impl.InstanceInfoManager;
import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.util.IterableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemoryConfig implements Config {

    /**
     * Each of the five lists starts empty and keeps insertion order. Name lookups scan from the
     * front, so when names repeat the earliest entry wins.
     */
    private List<ComponentSetting> componentSettings = new ArrayList<ComponentSetting>();
    private List<ProviderSettingSet> providerSettingSets = new ArrayList<ProviderSettingSet>();
    private List<ComponentSettingSet> componentSettingSets = new ArrayList<ComponentSettingSet>();
    private List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();
    private List<InterfaceSetting> interfaceSettings = new ArrayList<InterfaceSetting>();
    /**
     * The constructor does not seed this map, so an instance built from another Config has no
     * properties until setProperties is called.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * With a null argument the fields keep their fresh empty lists. Otherwise each field takes the
     * list the source returns. When the source is another MemoryConfig these are new ArrayLists,
     * so later edits here leave the source's lists alone, but both configs share the setting
     * objects.
     */
    public MemoryConfig(Config config) {
        if (config != null) {
            componentSettings = config.listComponentSettings();
            providerSettingSets = config.listProviderSettingSets();
            componentSettingSets = config.listComponentSettingSets();
            providerSettings = config.listProviderSettings();
            interfaceSettings = config.listInterfaceSettings();
        }
    }

    @Override
    public Config copy() {
        return null;
    }

    /**
     * These few sections return null rather than throwing, so callers see them as absent.
     */
    @Override
    public IExpressServerInfo getiExpressLicenseServer() {
        return null;
    }

    @Override
    public EmailNotifierSetting getEmailNotifierSetting() {
        return null;
    }

    /**
     * This section and most of the sections below throw UnsupportedOperationException, so code
     * that reads them must not be handed this config.
     */
    @Override
    public ClusterSetting getClusterSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClusterControllableSetting getClusterControllableSetting() {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the caller's list itself, not a copy. Later add, remove, update and clear calls
     * change that list, and outside changes to it show up in lookups.
     */
    public void setInterfaces(List<InterfaceSetting> interfaces) {
        this.interfaceSettings = interfaces;
    }

    @Override
    public SecuritySetting getSecuritySetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<StorageSetting> getStorageSettings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSetting getStorageSetting(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MobileAccessInfo getMobileAccessInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MetaInfo getConfigMetaInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<HostInfo> getHostInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addListener(ConfigListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void refurbish() throws InvalidConfigException {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReporterSetting> getRepoterSettings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        throw new UnsupportedOperationException();
    }

    /**
     * Like setInterfaces, keeps the passed list by reference rather than copying it.
     */
    public void setComponents(List<ComponentSetting> components) {
        this.componentSettings = components;
    }

    /**
     * Kept by reference, so the caller's list and this config share edits.
     */
    public void setProviderSets(List<ProviderSettingSet> providerSets) {
        this.providerSettingSets = providerSets;
    }

    /**
     * Kept by reference, so the caller's list and this config share edits.
     */
    public void setComponentSets(List<ComponentSettingSet> componentSets) {
        this.componentSettingSets = componentSets;
    }

    /**
     * Kept by reference, so the caller's list and this config share edits.
     */
    public void setProviders(List<ProviderSetting> providers) {
        this.providerSettings = providers;
    }

    /**
     * Scans componentSettings in order and returns the first entry whose name equals the argument.
     * Entries with a null name are skipped, and a null argument matches nothing, so the result is
     * null.
     */
    @Override
    public ComponentSetting getComponentSetting(String name) {
        ComponentSetting comSetting = null;
        for (ComponentSetting setting : componentSettings) {
            if (setting.name != null && setting.name.equals(name)) {
                comSetting = setting;
                break;
            }
        }
        return comSetting;
    }

    /**
     * Searches the component setting sets for this name and returns a fresh copy of the first
     * match's members, or null when no set matches. A set whose settings list is null is passed
     * over: with sets ("a", null) then ("a", [x]), asking for "a" returns [x]. Unlike
     * getProviderSettings, a miss gives null rather than an empty list.
     */
    @Override
    public List<ComponentSetting> getComponentSettings(String providerSetName) {
        List<ComponentSetting> settings = null;
        for (ComponentSettingSet com : componentSettingSets) {
            if (com.name != null && com.name.equals(providerSetName) && com.settings != null) {
                // The copy lets callers add to or remove from the result without changing the
                // stored set.
                settings = new ArrayList<ComponentSetting>();
                settings.addAll(com.settings);
                break;
            }
        }
        return settings;
    }

    /**
     * Returns the first component set in list order whose non-null name equals the argument, or
     * null.
     */
    @Override
    public ComponentSettingSet getComponentSettingSet(String name) {
        ComponentSettingSet comSetting = null;
        for (ComponentSettingSet setting : componentSettingSets) {
            if (setting.name != null && setting.name.equals(name)) {
                comSetting = setting;
                break;
            }
        }
        return comSetting;
    }

    /**
     * Uses the same first-match scan over the interface list; entries with a null name never
     * match.
     */
    @Override
    public InterfaceSetting getInterfaceSetting(String name) {
        InterfaceSetting interfaceSetting = null;
        for (InterfaceSetting setting : interfaceSettings) {
            if (setting.name != null && setting.name.equals(name)) {
                interfaceSetting = setting;
                break;
            }
        }
        return interfaceSetting;
    }

    /**
     * Returns the first provider in list order whose name equals the argument, or null. The stored
     * name is the receiver of equals here, so unlike the component lookups each stored provider
     * needs a non-null name.
     */
    @Override
    public ProviderSetting getProviderSetting(String name) {
        ProviderSetting setting = null;
        for (ProviderSetting s : providerSettings) {
            if (s.name.equals(name)) {
                setting = s;
                break;
            }
        }
        return setting;
    }

    /**
     * Finds the set through getProviderSettingSet, then copies its members into a new list. A
     * missing set and a set with null members both give an empty list, never null.
     */
    @Override
    public List<ProviderSetting> getProviderSettings(String setName) {
        List<ProviderSetting> settings = new ArrayList<ProviderSetting>();
        ProviderSettingSet providerSettingSet = getProviderSettingSet(setName);
        if (providerSettingSet != null) {
            if (providerSettingSet.settings != null) {
                settings.addAll(providerSettingSet.settings);
            }
        }
        return settings;
    }

    /**
     * Returns the first provider set whose name equals setName, or null. As in getProviderSetting,
     * each stored set needs a non-null name.
     */
    @Override
    public ProviderSettingSet getProviderSettingSet(String setName) {
        ProviderSettingSet set = null;
        for (ProviderSettingSet pset : providerSettingSets) {
            if (pset.name.equals(setName)) {
                set = pset;
                break;
            }
        }

        return set;
    }

    /**
     * The five list methods return shallow copies. Adding to or removing from the result does not
     * touch this config, but the setting objects are the same instances.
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
    public List<InterfaceSetting> listInterfaceSettings() {
        return new ArrayList<InterfaceSetting>(interfaceSettings);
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
    public List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos() {
        throw new UnsupportedOperationException();
    }

    /**
     * Appends without looking for an entry of the same name, so duplicates can be stored; lookups
     * then return the earlier one.
     */
    public void addProviderSetting(ProviderSetting settting) {
        providerSettings.add(settting);
    }

    public void addComponentSetting(ComponentSetting component) {
        componentSettings.add(component);
    }

    /**
     * Removes through IterableUtil with a visitor that deletes a matching element via the
     * iterator. Deleting through the iterator rather than the list keeps the iteration valid. Each
     * stored name is the receiver of equals, so it must be non-null.
     */
    public void removeProviderSetting(final String settingName) {
        IterableUtil.iterate(providerSettings, new IterableUtil.ModifVisitor<ProviderSetting>() {
            @Override
            public boolean visit(Iterator<ProviderSetting> iterator, ProviderSetting element) {
                if (element.name.equals(settingName)) {
                    iterator.remove();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same iterator-based removal as removeProviderSetting, applied to the interface list.
     */
    public void removeInterfaceSetting(final String settingName) {
        IterableUtil.iterate(interfaceSettings, new IterableUtil.ModifVisitor<InterfaceSetting>() {

            @Override
            public boolean visit(Iterator<InterfaceSetting> iterator, InterfaceSetting element) {
                if (element.name.equals(settingName)) {
                    iterator.remove();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same iterator-based removal as removeProviderSetting, applied to the provider sets.
     */
    public void removeProviderSettingSet(final String name) {
        IterableUtil.iterate(providerSettingSets, new IterableUtil.ModifVisitor<ProviderSettingSet>() {

            @Override
            public boolean visit(Iterator<ProviderSettingSet> iterator, ProviderSettingSet element) {
                if (element.name.equals(name)) {
                    iterator.remove();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same iterator-based removal as removeProviderSetting, applied to the component sets.
     */
    public void removeComponentSettingSet(final String name) {
        IterableUtil.iterate(componentSettingSets, new IterableUtil.ModifVisitor<ComponentSettingSet>() {

            @Override
            public boolean visit(Iterator<ComponentSettingSet> iterator, ComponentSettingSet element) {
                if (element.name.equals(name)) {
                    iterator.remove();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same iterator-based removal as removeProviderSetting, applied to the component list.
     */
    public void removeComponentSetting(final String name) {
        IterableUtil.iterate(componentSettings, new IterableUtil.ModifVisitor<ComponentSetting>() {

            @Override
            public boolean visit(Iterator<ComponentSetting> iterator, ComponentSetting element) {
                if (element.name.equals(name)) {
                    iterator.remove();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Appends like addProviderSetting, with no duplicate check.
     */
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        interfaceSettings.add(interfaceSetting);
    }

    /**
     * Replaces the entry named settingName by deleting it and appending the new setting, so the
     * replacement moves to the end: updating "a" in [a, b, c] with a2 leaves [b, c, a2]. If no
     * entry has that name, nothing is added. The new setting's own name is not compared with
     * settingName.
     */
    public void updateComponentSetting(final String settingName, final ComponentSetting setting) {
        IterableUtil.iterate(componentSettings, new IterableUtil.ModifVisitor<ComponentSetting>() {
            @Override
            public boolean visit(Iterator<ComponentSetting> iterator, ComponentSetting element) {
                if (element.name.equals(settingName)) {
                    iterator.remove();
                    componentSettings.add(setting);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same remove-then-append replacement as updateComponentSetting, for interfaces.
     */
    public void updateInterfaceSetting(final String settingName, final InterfaceSetting setting) {
        IterableUtil.iterate(interfaceSettings, new IterableUtil.ModifVisitor<InterfaceSetting>() {
            @Override
            public boolean visit(Iterator<InterfaceSetting> iterator, InterfaceSetting element) {
                if (element.name.equals(settingName)) {
                    iterator.remove();
                    interfaceSettings.add(setting);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same remove-then-append replacement as updateComponentSetting, for providers.
     */
    public void updateProviderSetting(final String settingName, final ProviderSetting setting) {
        IterableUtil.iterate(providerSettings, new IterableUtil.ModifVisitor<ProviderSetting>() {
            @Override
            public boolean visit(Iterator<ProviderSetting> iterator, ProviderSetting element) {
                if (element.name.equals(settingName)) {
                    iterator.remove();
                    providerSettings.add(setting);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same remove-then-append replacement as updateComponentSetting, for provider sets.
     */
    public void updateProviderSetingSet(final String setName, final ProviderSettingSet set) {
        IterableUtil.iterate(providerSettingSets, new IterableUtil.ModifVisitor<ProviderSettingSet>() {
            @Override
            public boolean visit(Iterator<ProviderSettingSet> iterator, ProviderSettingSet element) {
                if (element.name.equals(setName)) {
                    iterator.remove();
                    providerSettingSets.add(set);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same remove-then-append replacement as updateComponentSetting, for component sets.
     */
    public void updateComponentSettingSet(final String setName, final ComponentSettingSet set) {
        IterableUtil.iterate(componentSettingSets, new IterableUtil.ModifVisitor<ComponentSettingSet>() {

            @Override
            public boolean visit(Iterator<ComponentSettingSet> iterator, ComponentSettingSet element) {
                if (element.name.equals(setName)) {
                    iterator.remove();
                    componentSettingSets.add(set);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Appends with no check for an existing set of the same name.
     */
    public void addProviderSettingSet(ProviderSettingSet set) {
        providerSettingSets.add(set);
    }

    /**
     * Appends with no check for an existing set of the same name.
     */
    public void addComponentSettingSet(ComponentSettingSet set) {
        componentSettingSets.add(set);
    }

    /**
     * Returns the component settings the filter accepts, in stored order; the filter must be
     * non-null.
     */
    public List<ComponentSetting> listComponentSettings(ElementFilter<ComponentSetting> filter) {
        return filterElements(componentSettings, filter);
    }

    public List<ProviderSetting> listProviderSettings(ElementFilter<ProviderSetting> filter) {
        return filterElements(providerSettings, filter);
    }

    public List<ProviderSettingSet> listProviderSettingSets(ElementFilter<ProviderSettingSet> filter) {
        return filterElements(providerSettingSets, filter);
    }

    /**
     * Builds a new LinkedList of references to the accepted elements in their original order, and
     * only reads the stored list. An empty source gives an empty result.
     */
    private <T> List<T> filterElements(List<T> elements, ElementFilter<T> filter) {
        List<T> result = new LinkedList<T>();
        for (T el : elements) {
            if (filter.accept(el)) {
                result.add(el);
            }
        }
        return result;
    }

    /**
     * Declared final, so subclasses cannot supply a connect string; this class always returns
     * null.
     */
    @Override
    public final String getInstanceAccessDBConnectString() {
        return null;
    }

    @Override
    public ConfigWriter getWriter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public InstanceInfoManager getInstanceInfoManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getServiceToken() {
        return null;
    }

    @Override
    public ProxyAliasesSetting getProxyAliasesSetting() {
        return null;
    }

    @Override
    public IportalSetting getIportalSetting() {
        return null;
    }

    @Override
    public List<OAuthConfig> getOAuthConfigs() {
        return null;
    }

    @Override
    public PerformanceStatisticsSetting getPerformanceStatisticsSetting() {
        return null;
    }

    @Override
    public String getOAuthMetas() {
        return null;
    }

    @Override
    public List<OAuthMeta> listOAuthMetas() {
        return null;
    }

    @Override
    public RelayServiceSetting getRelayServiceSetting() {
        return null;
    }

    @Override
    public SparkServerSetting getSparkServerSetting() {
        return null;
    }

    @Override
    public DistributeAnalysisSetting getProcessingSetting() {
        return null;
    }

    @Override
    public HarLogConfig getHarLogConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public QueryFilterConfig getQueryFilterConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClassicLicenseSetting getClassicLicenseSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EduLicenseSetting getEduLicenseSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MonitorReceiverConfig getMonitorReceiverConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MonitorSenderConfig getMonitorSenderConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<AlarmConfig> getAlarmConfigs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RepositoryConfig getRepositoryConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reload() throws InvalidConfigException {
        throw new UnsupportedOperationException();
    }

    /**
     * Predicate used by the filtered list methods; accept returns true to keep an element.
     */
    public interface ElementFilter<T> {
        public boolean accept(T element);
    }

    /**
     * Returns a copy, so changes a caller makes to the map never reach this config.
     */
    @Override
    public Map<String, String> getProperties() {
        return new HashMap<String, String>(this.properties);
    }

    /**
     * Clears and refills the existing map instead of keeping the argument. Later changes to the
     * caller's map are not seen here, and maps already returned by getProperties stay as they
     * were.
     */
    public void setProperties(Map<String, String> properties) {
        this.properties.clear();
        this.properties.putAll(properties);
    }

    /**
     * The clear methods empty the current lists in place. If a list came in through a setter, the
     * caller's list is emptied too.
     */
    public void clearProviders() {
        providerSettings.clear();
    }

    public void clearComponents() {
        componentSettings.clear();
    }

    public void clearComponentSets() {
        componentSettingSets.clear();
    }

    public void clearProviderSets() {
        providerSettingSets.clear();
    }

    public void clearInterfaces() {
        interfaceSettings.clear();
    }

}
