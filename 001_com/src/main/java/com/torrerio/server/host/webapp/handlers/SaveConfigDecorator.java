/*
 * Sits between callers and a ServerConfiguration. Each overridden mutator changes the wrapped
 * configuration, then raises the matching ServerConfigurationListener event through one shared
 * delegate. The FileMonitor is paused around the event and resumed in a finally block. For storage
 * additions and removals, the wrapped change itself also runs inside the pause. Service enable,
 * disable and remove calls turn instance names into component settings before notifying.
 * updateGlobalProperties splits a full property map into a removal event and an update event.
 * Listeners are attached with setSaveConfigurationListener; before that, changes land in the
 * wrapped configuration and no listener from this class hears of them.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.NamedSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.SaveConfigurationListener;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.config.ServerConfigurationWrapper;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.services.event.SimpleEventHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decorates a ServerConfiguration so that every mutation is applied to the wrapped configuration
 * first (a storage setting once the FileMonitor is paused) and then announced to the registered
 * SaveConfigurationListener while the FileMonitor is paused, so listener work such as writing the
 * config file is not picked up by the monitor as an outside change.
 */
class SaveConfigDecorator extends ServerConfigurationWrapper {

    /**
     * The same object passed to super; the overrides call it directly, so changes reach the
     * wrapped configuration without going back through this decorator.
     */
    private ServerConfiguration configuration;
    /**
     * Every event this class raises goes through this delegate, and the listeners added to it by
     * setSaveConfigurationListener receive those calls.
     */
    private ServerConfigurationListener listenerDelegate = SimpleEventHelper.createDelegate(ServerConfigurationListener.class);
    /**
     * Every pause below is paired with a resume in a finally block, so an exception from a
     * listener, or for storage from the wrapped configuration, still leaves the monitor running.
     */
    private FileMonitor fileMonitor;

    public SaveConfigDecorator(ServerConfiguration conf, FileMonitor fileMonitor) {
        super(conf);
        this.configuration = conf;
        this.fileMonitor = fileMonitor;
    }

    @Override
    public String setGlobalProperty(String key, String value) {
        // The wrapped call runs before the pause, so if it throws, no event is raised and the
        // monitor is never paused. The listener receives the wrapped configuration and the key,
        // not the new value.
        String result =  configuration.setGlobalProperty(key,value);

        fileMonitor.pause();
        try{
            listenerDelegate.onGlobalPropertyUpdated(configuration,key);
        }finally {
            fileMonitor.resume();
        }

        return result;
    }
    @Override
    public void removeGlobalProperties(String... name) {
        // The whole varargs array goes to the listener as a single event, so one pause covers all
        // removed keys.
        configuration.removeGlobalProperties(name);

        fileMonitor.pause();
        try{
            listenerDelegate.onGlobalPropertiesRemoved(configuration,name);
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateClusterSetting(ClusterSetting setting) {

        configuration.updateClusterSetting(setting);
        fileMonitor.pause();
        try{
            // The listener gets the cluster setting read back from the wrapped configuration after
            // the update, not the argument. The reporter, HAR log, email notifier and cluster
            // service config updates read back the same way.
            listenerDelegate.onClusterSettingUpdated(configuration.getClusterSetting());
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateClusterReporter(List<ReporterSetting> reporterSettings) {

        configuration.updateClusterReporter(reporterSettings);
        fileMonitor.pause();
        try{
            listenerDelegate.onClusterReportersUndated(configuration.getReporterInfos());
        }finally {
            fileMonitor.resume();
        }
    }


    @Override
    public void updateHarLogConfig(HarLogConfig config) {
        configuration.updateHarLogConfig(config);
        fileMonitor.pause();
        try{
            listenerDelegate.onHarLogConfigUpdated(configuration.getHarLogConfig());
        }finally {
            fileMonitor.resume();
        }
    }

    /**
     * Adds the listener to the delegate through SimpleEventHelper. Events raised before this call
     * reach no listener registered by this class.
     */
    public void setSaveConfigurationListener(SaveConfigurationListener saveConfigurationListener) {
        SimpleEventHelper.addListener(this.listenerDelegate, saveConfigurationListener);
    }

    @Override
    public void updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting) {
        configuration.updateEmailNotifierSetting(emailNotifierSetting);
        fileMonitor.pause();
        try{
            listenerDelegate.onEmailNotifierSettingUpdated(configuration.getEmailNotifierSetting());
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {
        configuration.updateScheduledRebootSetting(scheduledRestartSetting);
        fileMonitor.pause();
        try{
            // Unlike the cluster updates, this passes the caller's argument to the listener as
            // given. The message queue, member, host, token, proxy alias, relay and iportal
            // updates do the same.
            listenerDelegate.onScheduledRebootSettingUpdated(scheduledRestartSetting);
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig){
        configuration.updateMessageQueueConfig(messageQueueConfig);
        fileMonitor.pause();
        try {
            listenerDelegate.onMessageQueueConfigUpdated(messageQueueConfig);
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateGlobalProperties(Map<String,String> propertyMap){
        // Treats propertyMap as the complete new set of global properties. Keys present now but
        // absent from it are removed, and the keys left in updatedMap are announced as updated.
        Map<String,String> oringinMap = configuration.getGlobalProperties();
        // Only the keys of updatedMap are used below: to decide whether an update happens at all,
        // and which keys the listener is told about.
        Map<String,String> updatedMap = ConfigUpdateUtil.getUpdatedProperties(oringinMap, propertyMap);

        List<String> removingKeys = new ArrayList<>();
        Set<String> keys = oringinMap.keySet();
        // Example: old {a=1, b=2} and new {a=1, c=3}. Key b is missing from the new map, so it
        // goes into removingKeys and is taken out of updatedMap. Only keys still present in the
        // new map can then be announced as updated.
        for( String key : keys ){
            if ( !propertyMap.containsKey(key) ){
                removingKeys.add(key);
                updatedMap.remove(key);
            }
        }

        if ( removingKeys.size() > 0 ){
            // Goes through this decorator's own removeGlobalProperties. The wrapped configuration
            // drops the keys, and the listener gets a separate removal event with its own pause,
            // before any update event.
            removeGlobalProperties(removingKeys.toArray(new String[removingKeys.size()]));
        }

        // If every difference was a removal, updatedMap is empty and the wrapped
        // updateGlobalProperties is never called.
        if ( updatedMap.size() > 0 ){
            // The full new map is passed down, not only the changed entries.
            configuration.updateGlobalProperties(propertyMap);

            fileMonitor.pause();
            try{
                Set<String> updatedKeys = updatedMap.keySet();
                // This event passes the decorator itself as the configuration, whereas the
                // single-key and removal events pass the wrapped one.
                listenerDelegate.onGlobalPropertiesUpdated(this,updatedKeys.toArray(new String[updatedKeys.size()]));
            }finally {
                fileMonitor.resume();
            }
        }

    }

    @Override
    public void updateStorageSettings(List<StorageSetting> storageSettings) {
    }

    @Override
    public void addStorageSetting(StorageSetting setting) {
        // Applied while the monitor is paused, so that a reload of the files read before the
        // setting is written cannot take the new storage out of the tile source container again.
        fileMonitor.pause();
        try{
            // Both the wrapped change and the event run inside the pause here. If the wrapped call
            // throws, the event is skipped but the monitor still resumes.
            configuration.addStorageSetting(setting);
            listenerDelegate.onStorageSettingAdded(setting);
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeStorageSetting(String name) {
        // Same order as addStorageSetting: the pause comes first, so the removal itself also
        // happens while the monitor is paused.
        fileMonitor.pause();
        try{
            configuration.removeStorageSetting(name);
            listenerDelegate.onStorageSettingRemoved(name);
        }finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig clusterServiceConfig) {
        configuration.updateClusterServiceConfig(clusterServiceConfig);
        fileMonitor.pause();
        try {
            listenerDelegate.onClusterServiceConfigUpdated(configuration.getClusterServiceConfig());
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo clusterMemberInfo) {
        configuration.updateClusterMemberInfo(clusterMemberInfo);
        fileMonitor.pause();
        try {
            listenerDelegate.onClusterMemberInfoUpdated(clusterMemberInfo);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        configuration.updateHostInfo(hostInfo);
        fileMonitor.pause();
        try {
            listenerDelegate.onHostInfoUpdated(hostInfo);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
        // A plain read, with no event and no pause.
        return configuration.getParticularInstancesOfClusterMembers();
    }

    @Override
    public void removeProviderSetting(String name) {
        // The provider, component, interface and set mutators below share one pattern. The wrapped
        // change comes first, then one event named after it, with the name or setting passed
        // through unchanged.
        configuration.removeProviderSetting(name);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveProviderSetting(name);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateProviderSetting(String name, ProviderSetting setting) throws InvalidConfigException {
        // An InvalidConfigException from the wrapped configuration propagates before the pause, so
        // no event is raised for a rejected provider setting. addProviderSetting behaves the same
        // way.
        configuration.updateProviderSetting(name,setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onEditProviderSetting(name, setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateProviderSettingSet(String name, ProviderSettingSet setting) {
        configuration.updateProviderSettingSet(name,setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onEditProviderSettingSet(name, setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeProviderSettingSet(String name) {
        configuration.removeProviderSettingSet(name);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveProviderSettingSet(name);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet setting) {
        configuration.addProviderSettingSet(setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onAddProviderSettingSet(setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void addComponentSettingSet(ComponentSettingSet setting) {
        configuration.addComponentSettingSet(setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onAddComponentSettingSet(setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeComponentSettingSet(String name) {
        configuration.removeComponentSettingSet(name);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveComponentSettingSet(name);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateComponentSettingSet(String name, ComponentSettingSet setting) {
        configuration.updateComponentSettingSet(name, setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onEditComponentSettingSet(name, setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeInterfaceSetting(String name) {
        configuration.removeInterfaceSetting(name);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveInterfaceSetting(name);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateInterfaceSetting(String name, InterfaceSetting setting) {
        configuration.updateInterfaceSetting(name, setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onEditInterfaceSetting(name, setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void addComponentSetting(ComponentSetting setting) {
        configuration.addComponentSetting(setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onAddComponentSetting(setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeComponentSetting(String name) {
        configuration.removeComponentSetting(name);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveComponentSetting(name);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateComponentSetting(String componentName, ComponentSetting setting) {
        configuration.updateComponentSetting(componentName, setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onEditComponentSetting(componentName, setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void addProviderSetting(ProviderSetting setting) throws InvalidConfigException {
        configuration.addProviderSetting(setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onAddProviderSetting(setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting setting) {
        configuration.addInterfaceSetting(setting);
        fileMonitor.pause();
        try {
            listenerDelegate.onAddInterfaceSetting(setting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeInterfaces(List<String> names) {
        // Batch removals raise one event carrying the whole names list, not one event per name.
        configuration.removeInterfaces(names);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveInterfaces(names);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeComponentSets(List<String> names) {
        configuration.removeComponentSets(names);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveComponentSets(names);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeComponents(List<String> names) {
        configuration.removeComponents(names);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveComponents(names);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeProviderSets(List<String> names) {
        configuration.removeProviderSets(names);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveProviderSets(names);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeProviders(List<String> names) {
        configuration.removeProviders(names);
        fileMonitor.pause();
        try {
            listenerDelegate.onRemoveProviders(names);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void removeServices(List<String> serviceNames) {
        // Settings are resolved after the wrapped change, so they reflect what the wrapped
        // configuration holds afterwards. Remove, disable and enable all raise the same
        // onUpdateServiceInstances event.
        configuration.removeServices(serviceNames);

        List<Object> settings = resolveComponentSettings(serviceNames);
        fileMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstances(settings);
        } finally {
            fileMonitor.resume();
        }

    }

    @Override
    public void disableServices(List<String> serviceNames) {
        configuration.disableServices(serviceNames);

        List<Object> settings = resolveComponentSettings(serviceNames);
        fileMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstances(settings);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void enableServices(List<String> serviceNames) {
        configuration.enableServices(serviceNames);

        List<Object> settings = resolveComponentSettings(serviceNames);
        fileMonitor.pause();
        try {
            listenerDelegate.onUpdateServiceInstances(settings);
        } finally {
            fileMonitor.resume();
        }

    }

    // Maps instance names to their component settings or component setting sets, without duplicates.
    private List<Object> resolveComponentSettings(List<String> serviceNames) {
        // The HashSet drops duplicates when several instance names map to one component, and the
        // list built from it has no set order.
        Set<Object> settings = new HashSet<>();

        // A null or empty name list skips the lookup and yields an empty list, which the callers
        // still pass to the listener.
        if(serviceNames != null && serviceNames.size() > 0) {
            // Example: if two instance names resolve to component x here, x's setting is added to
            // the result once.
            for(String name : ServerImplTool.getComponentNamesFromInstanceNames(serviceNames)) {
                // A component setting wins over a component setting set with the same name. Names
                // matching neither are left out.
                NamedSetting setting = configuration.getComponentSetting(name);
                if(setting == null) {
                    setting = configuration.getComponentSettingSet(name);
                }

                if(setting != null) {
                    settings.add(setting);
                }
            }
        }

        return new ArrayList<>(settings);
    }

    @Override
    public void updateServiceToken(String newServerToken) {
        configuration.updateServiceToken(newServerToken);
        fileMonitor.pause();
        try {
            listenerDelegate.onServiceTokenUpdated(newServerToken);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
        configuration.updateProxyAliasesSetting(proxyAliasesSetting);
        fileMonitor.pause();
        try {
            listenerDelegate.onProxyAliasesSettingUpdated(proxyAliasesSetting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
        configuration.updateRelayServiceSetting(relayServiceSetting);
        fileMonitor.pause();
        try {
            listenerDelegate.onRelayServiceSetting(relayServiceSetting);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void updateIportalSetting(IportalSetting iportalSetting) {
        configuration.updateIportalSetting(iportalSetting);
        fileMonitor.pause();
        try {
            listenerDelegate.onIportalSettingUpdated(iportalSetting);
        } finally {
            fileMonitor.resume();
        }
    }

}
