/*
 * Forwards every ServerConfiguration call to one configuration object given at construction,
 * passing arguments through unchanged and returning whatever that object returns. The class keeps
 * no state beyond that reference: global properties, listeners, the various managers, storage,
 * provider, component and interface settings, tokens and proxy data all live in the delegate. No
 * call order is imposed here, so any ordering rules are the delegate's. Exceptions thrown by the
 * delegate, including InvalidConfigException, reach the caller unchanged.
 */
package com.torrerio.server.config;

import java.util.List;
import java.util.Map;

/**
 * Neither the class nor its methods are final, so a subclass can override single calls and still
 * reach the delegate for all the others through these forwarding bodies.
 */
public class ServerConfigurationWrapper implements ServerConfiguration {
	/**
	 * The only state; the constructor writes it and every method reads it, so all calls act on the
	 * same underlying configuration.
	 */
	private ServerConfiguration delegate;

	/**
	 * No null check is made: a null delegate is accepted here and shows up only as a
	 * NullPointerException on the first forwarded call.
	 */
	public ServerConfigurationWrapper(ServerConfiguration delegate) {
		this.delegate = delegate;
	}

	@Override
	public String setGlobalProperty(String name, String value) {
		// The String result is the delegate's return value as is; the wrapper adds no meaning of
		// its own to it.
		return this.delegate.setGlobalProperty(name, value);
	}

	@Override
	public void removeGlobalProperties(String... names) {
		// The varargs array is handed over as the same array object, so a call with no names
		// passes a zero-length array, not null.
		this.delegate.removeGlobalProperties(names);
	}

	@Override
	public Map<String, String> getGlobalProperties() {
		// The map comes straight from the delegate with no copy made here, so whether callers may
		// change it depends on the delegate.
		return this.delegate.getGlobalProperties();
	}

	@Override
	public void addListener(ServerConfigurationListener listener) {
		// No listener list is kept in the wrapper; registering here registers on the delegate, so
		// notifications, if any, come from it.
		this.delegate.addListener(listener);
	}

	@Override
	public void setClusterManager(ClusterManager manager) {
		// Manager references given to the set...Manager methods are not stored in the wrapper;
		// each is passed straight on and held, if at all, by the delegate.
		this.delegate.setClusterManager(manager);
	}

	@Override
	public void setServerRestartManager(ServerRestartManager manager) {
		this.delegate.setServerRestartManager(manager);
	}

	@Override
	public void setMessageQueueConfigManager(MessageQueueConfigManager manager) {
		this.delegate.setMessageQueueConfigManager(manager);
	}

	@Override
	public ClusterSetting getClusterSetting() {
		return this.delegate.getClusterSetting();
	}

	@Override
	public void updateClusterSetting(ClusterSetting setting) {
		// Update methods return nothing, so the caller sees a failure only through an exception
		// the delegate throws.
		this.delegate.updateClusterSetting(setting);
	}

	@Override
	public void updateClusterReporter(List<ReporterSetting> reporter) {
		this.delegate.updateClusterReporter(reporter);
	}

	@Override
	public List<ReporterInfo> getReporterInfos() {
		return this.delegate.getReporterInfos();
	}

	@Override
	public void setHarLogConfigManager(HarLogConfigManager manager) {
		this.delegate.setHarLogConfigManager(manager);
	}

	@Override
	public void updateHarLogConfig(HarLogConfig config) {
		this.delegate.updateHarLogConfig(config);
	}

	@Override
	public HarLogConfig getHarLogConfig() {
		return this.delegate.getHarLogConfig();
	}

	@Override
	public EmailNotifierSetting getEmailNotifierSetting() {
		return this.delegate.getEmailNotifierSetting();
	}

	@Override
	public void updateEmailNotifierSetting(EmailNotifierSetting setting) {
		this.delegate.updateEmailNotifierSetting(setting);
	}

	@Override
	public ScheduledRestartSetting getScheduledRestartSetting() {
		return this.delegate.getScheduledRestartSetting();
	}

	@Override
	public void updateMessageQueueConfig(MessageQueueConfig config) {
		this.delegate.updateMessageQueueConfig(config);
	}

	@Override
	public MessageQueueConfig getMessageQueueConfig() {
		return this.delegate.getMessageQueueConfig();
	}

	@Override
	public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {
		this.delegate.updateScheduledRebootSetting(scheduledRestartSetting);
	}

	@Override
	public void updateGlobalProperties(Map<String, String> properties) {
		this.delegate.updateGlobalProperties(properties);
	}

	@Override
	public void addStorageSetting(StorageSetting setting) {
		// Storage settings are added, removed by id and replaced in bulk purely through the
		// delegate; the object passed here is the caller's own, with no copy made by the wrapper.
		this.delegate.addStorageSetting(setting);
	}

	@Override
	public void removeStorageSetting(String storageSettingId) {
		this.delegate.removeStorageSetting(storageSettingId);
	}

	@Override
	public void updateStorageSettings(List<StorageSetting> settings) {
		this.delegate.updateStorageSettings(settings);
	}

	@Override
	public void setClusterServiceManager(ClusterServiceManager manager) {
		this.delegate.setClusterServiceManager(manager);
	}

	@Override
	public void updateClusterServiceConfig(ClusterServiceConfig config) {
		this.delegate.updateClusterServiceConfig(config);
	}

	@Override
	public ClusterServiceConfig getClusterServiceConfig() {
		return this.delegate.getClusterServiceConfig();
	}

	@Override
	public void updateClusterMemberInfo(ClusterMemberInfo info) {
		this.delegate.updateClusterMemberInfo(info);
	}

	@Override
	public List<ClusterMemberInfo> getClusterMemberInfos() {
		return this.delegate.getClusterMemberInfos();
	}

	@Override
	public void updateHostInfo(HostInfo info) {
		this.delegate.updateHostInfo(info);
	}

	@Override
	public List<ComponentSetting> listComponentSettings() {
		return this.delegate.listComponentSettings();
	}

	@Override
	public List<ComponentSettingSet> listComponentSettingSets() {
		return this.delegate.listComponentSettingSets();
	}

	@Override
	public List<ProviderSetting> listProviderSettings() {
		return this.delegate.listProviderSettings();
	}

	@Override
	public List<ProviderSettingSet> listProviderSettingSets() {
		return this.delegate.listProviderSettingSets();
	}

	@Override
	public List<InterfaceSetting> listInterfaceSettings() {
		return this.delegate.listInterfaceSettings();
	}

	@Override
	public List<InstanceInfo> getAllInstanceInfos() {
		return this.delegate.getAllInstanceInfos();
	}

	@Override
	public ProviderSettingSet getProviderSettingSet(String providerSettingSetName) {
		// Lookups by name return the delegate's result unchanged, including null if the delegate
		// returns null, since the wrapper has no fallback.
		return this.delegate.getProviderSettingSet(providerSettingSetName);
	}

	@Override
	public ProviderSetting getProviderSetting(String providerSettingName) {
		return this.delegate.getProviderSetting(providerSettingName);
	}

	@Override
	public ComponentSettingSet getComponentSettingSet(String componentSettingSetName) {
		return this.delegate.getComponentSettingSet(componentSettingSetName);
	}

	@Override
	public ComponentSetting getComponentSetting(String componentSettingName) {
		return this.delegate.getComponentSetting(componentSettingName);
	}

	@Override
	public InstanceInfo getInstanceInfo(String instanceName) {
		return this.delegate.getInstanceInfo(instanceName);
	}

	@Override
	public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
		// InvalidConfigException from the delegate is not caught, so an invalid provider setting
		// fails this call too.
		this.delegate.addProviderSetting(providerSetting);
	}

	@Override
	public void removeProviderSetting(String providerName) {
		this.delegate.removeProviderSetting(providerName);
	}

	@Override
	public void updateProviderSetting(String providerName, ProviderSetting providerSetting)
			throws InvalidConfigException {
		// The name and the new setting are forwarded in the same order, and an
		// InvalidConfigException again passes through uncaught.
		this.delegate.updateProviderSetting(providerName, providerSetting);
	}

	@Override
	public void updateProviderSettingSet(String providerName, ProviderSettingSet providerSettingSet) {
		this.delegate.updateProviderSettingSet(providerName, providerSettingSet);
	}

	@Override
	public void removeProviderSettingSet(String providerSetName) {
		this.delegate.removeProviderSettingSet(providerSetName);
	}

	@Override
	public void addProviderSettingSet(ProviderSettingSet providerSet) {
		this.delegate.addProviderSettingSet(providerSet);
	}

	@Override
	public void addComponentSettingSet(ComponentSettingSet componentSetting) {
		this.delegate.addComponentSettingSet(componentSetting);
	}

	@Override
	public void removeComponentSettingSet(String componentSetName) {
		this.delegate.removeComponentSettingSet(componentSetName);
	}

	@Override
	public void updateComponentSettingSet(String componentSetName, ComponentSettingSet componentSet) {
		this.delegate.updateComponentSettingSet(componentSetName, componentSet);
	}

	@Override
	public void removeInterfaceSetting(String interfaceName) {
		this.delegate.removeInterfaceSetting(interfaceName);
	}

	@Override
	public void updateInterfaceSetting(String interfaceName, InterfaceSetting interfaceSetting) {
		this.delegate.updateInterfaceSetting(interfaceName, interfaceSetting);
	}

	@Override
	public void addComponentSetting(ComponentSetting componentSetting) {
		this.delegate.addComponentSetting(componentSetting);
	}

	@Override
	public void removeComponentSetting(String componentName) {
		this.delegate.removeComponentSetting(componentName);
	}

	@Override
	public void updateComponentSetting(String componentName, ComponentSetting componetSetting) {
		this.delegate.updateComponentSetting(componentName, componetSetting);
	}

	@Override
	public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
		this.delegate.addInterfaceSetting(interfaceSetting);
	}

	@Override
	public void removeInterfaces(List<String> interfaceSettingNames) {
		// Bulk removals take the list of names as given; empty lists or duplicate names are
		// handled however the delegate handles them, since nothing is filtered here.
		this.delegate.removeInterfaces(interfaceSettingNames);
	}

	@Override
	public void removeComponentSets(List<String> componentSetNames) {
		this.delegate.removeComponentSets(componentSetNames);
	}

	@Override
	public void removeComponents(List<String> componentSettingNames) {
		this.delegate.removeComponents(componentSettingNames);
	}

	@Override
	public void removeProviderSets(List<String> providerSetNames) {
		this.delegate.removeProviderSets(providerSetNames);
	}

	@Override
	public void removeProviders(List<String> providerSettingNames) {
		this.delegate.removeProviders(providerSettingNames);
	}

	@Override
	public void removeServices(List<String> interfaceSettingNames) {
		this.delegate.removeServices(interfaceSettingNames);
	}

	@Override
	public void disableServices(List<String> interfaceSettingNames) {
		// Enabling and disabling services forward the same list reference; the wrapper holds no
		// enabled or disabled state of its own.
		this.delegate.disableServices(interfaceSettingNames);
	}

	@Override
	public void enableServices(List<String> interfaceSettingNames) {
		this.delegate.enableServices(interfaceSettingNames);
	}

	@Override
	public void restartAllServiceInstances() {
		// The restart runs through the delegate on the calling thread; this method returns only
		// when the delegate's method returns.
		this.delegate.restartAllServiceInstances();
	}

	@Override
	public String getServiceToken() {
		// The service token is returned exactly as the delegate gives it; the wrapper neither
		// stores nor caches it.
		return this.delegate.getServiceToken();
	}

	@Override
	public void updateServiceToken(String serviceToken) {
		this.delegate.updateServiceToken(serviceToken);
	}

	@Override
	public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
		return this.delegate.getParticularInstancesOfClusterMembers();
	}

	@Override
	public List<ProxyNodeInfo> getProxyNodeInfos() {
		return this.delegate.getProxyNodeInfos();
	}

	@Override
	public List<ProxyServiceInfo> getProxyServiceInfos() {
		return this.delegate.getProxyServiceInfos();
	}

	@Override
	public ProxyAliasesSetting getProxyAliasesSetting() {
		return this.delegate.getProxyAliasesSetting();
	}

	@Override
	public void updateProxyAliasesSetting(ProxyAliasesSetting aliasSetting) {
		this.delegate.updateProxyAliasesSetting(aliasSetting);
	}

	@Override
	public IportalSetting getIportalSetting() {
		return this.delegate.getIportalSetting();
	}

	@Override
	public void updateIportalSetting(IportalSetting setting) {
		this.delegate.updateIportalSetting(setting);
	}

	@Override
	public RelayServiceSetting getRelayServiceSetting() {
		return this.delegate.getRelayServiceSetting();
	}

	@Override
	public void updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
		// Like every other member, the relay service setting passes straight through; because the
		// class implements ServerConfiguration and is not abstract, each new interface method
		// needs another forwarding override like this one.
		this.delegate.updateRelayServiceSetting(relayServiceSetting);
	}

}
