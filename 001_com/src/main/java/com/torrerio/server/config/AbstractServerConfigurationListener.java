package com.torrerio.server.config;

import java.util.List;

/**
 * Implements every ServerConfigurationListener callback with an empty body, so a subclass
 * overrides only the events it reacts to and ignores the rest. The class is not declared abstract,
 * so it can also be created directly as a listener that does nothing. The callbacks fall into
 * groups: global properties, cluster and host settings, storage, provider/component/interface
 * settings reported by name, the same settings reported as objects, and service tokens and
 * instances.
 */
public class AbstractServerConfigurationListener implements ServerConfigurationListener{

	/**
	 * For global property callbacks, an override receives the ServerConfiguration the values
	 * belong to, together with the changed value or values.
	 */
	@Override
	public void onGlobalPropertyUpdated(ServerConfiguration configuration,
			String value) {
		
	}

	/**
	 * Since the values are varargs, they may arrive as a zero-length array, and an override should
	 * handle that case.
	 */
	@Override
	public void onGlobalPropertiesUpdated(ServerConfiguration configuration,
			String... values) {
		
	}

	@Override
	public void onGlobalPropertiesRemoved(ServerConfiguration configuration,
			String... values) {
		
	}

	@Override
	public void onClusterSettingUpdated(ClusterSetting clusterSetting) {
		
	}

	/**
	 * The wildcard list type lets callers pass a list of a ReporterSetting subtype, such as
	 * ClusterControllableSetting. An override can read elements from it as ReporterSetting but
	 * cannot add to it.
	 */
	@Override
	public void onClusterReportersUndated(List<? extends ReporterSetting> reportSettings) {
		
	}

	@Override
	public void onClusterControllableSettingUpdated(ClusterControllableSetting setting) {
		
	}

	@Override
	public void onWebappHostInfoUpdated(WebappHostInfo webappHostInfo) {
		
	}

	@Override
	public void onHarLogConfigUpdated(HarLogConfig harLogConfig) {
		
	}

	@Override
	public void onEmailNotifierSettingUpdated(EmailNotifierSetting emailNotifierSetting) {
		
	}

	@Override
	public void onScheduledRebootSettingUpdated(ScheduledRestartSetting schedRestartSetting) {
		
	}

	@Override
	public void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig) {
		
	}

	/**
	 * Adding a storage setting passes the whole setting, while removing one passes only its name.
	 */
	@Override
	public void onStorageSettingAdded(StorageSetting storageSetting) {
		
	}

	@Override
	public void onStorageSettingRemoved(String name) {
		
	}

	@Override
	public void onClusterServiceConfigUpdated(ClusterServiceConfig clusterServiceConfig) {
		
	}

	@Override
	public void onClusterMemberInfoUpdated(ClusterMemberInfo clusterMemberInfo) {
		
	}

	@Override
	public void onHostInfoUpdated(HostInfo hostInfo) {
		
	}

	/**
	 * In this family of callbacks, additions pass the new setting object.
	 */
	@Override
	public void onAddProviderSetting(ProviderSetting providerSetting) {
		
	}

	@Override
	public void onAddProviderSettingSet(ProviderSettingSet providerSettingSet) {
		
	}

	@Override
	public void onAddComponentSetting(ComponentSetting componentSetting) {
		
	}

	@Override
	public void onAddComponentSettingSet(ComponentSettingSet componentSettingSet) {
		
	}

	@Override
	public void onAddInterfaceSetting(InterfaceSetting interfaceSetting) {
		
	}

	/**
	 * Edit callbacks pass the name under which the setting was known together with the new
	 * setting, so the new setting's own name may differ from that name.
	 */
	@Override
	public void onEditProviderSetting(String providerSettingName,ProviderSetting providerSetting) {
		
	}

	@Override
	public void onEditProviderSettingSet(String providerSettingSetName,ProviderSettingSet providerSettingSet) {
		
	}

	@Override
	public void onEditComponentSetting(String componentSettingName,ComponentSetting componentSetting) {
		
	}

	@Override
	public void onEditComponentSettingSet(String componentSettingSetName,ComponentSettingSet componentSettingSet) {
		
	}

	@Override
	public void onEditInterfaceSetting(String interfaceSettingName, InterfaceSetting interfaceSetting) {
		
	}

	/**
	 * Single removals in this family pass only the name of the removed setting.
	 */
	@Override
	public void onRemoveProviderSetting(String providerSettingName) {
		
	}

	@Override
	public void onRemoveProviderSettingSet(String providerSettingSetName) {
		
	}

	@Override
	public void onRemoveComponentSetting(String componentSettingName) {
		
	}

	@Override
	public void onRemoveComponentSettingSet(String componentSettingSetName) {
		
	}

	@Override
	public void onRemoveInterfaceSetting(String interfaceSettingName) {
		
	}

	/**
	 * Batch removals pass a list of names, one for each removed item.
	 */
	@Override
	public void onRemoveProviders(List<String> names) {
		
	}

	@Override
	public void onRemoveProviderSets(List<String> names) {
		
	}

	@Override
	public void onRemoveComponents(List<String> names) {
		
	}

	@Override
	public void onRemoveComponentSets(List<String> names) {
		
	}

	@Override
	public void onRemoveInterfaces(List<String> names) {
		
	}

	/**
	 * The list is typed as Object, so an override must check each element's type itself before
	 * using it.
	 */
	@Override
	public void onUpdateServiceInstances(List<Object> settings) {
		
	}

	@Override
	public void onServiceTokenUpdated(String token) {
		
	}

	@Override
	public void onProxyAliasesSettingUpdated(ProxyAliasesSetting setting) {
		
	}

	@Override
	public void onIportalSettingUpdated(IportalSetting setting) {
		
	}

	/**
	 * This second family passes setting objects rather than names.
	 */
	@Override
	public void onProviderSettingAdded(ProviderSetting providerSetting) {
		
	}

	@Override
	public void onProviderSettingSetAdded(ProviderSettingSet providerSettingSet) {
		
	}

	@Override
	public void onComponentSettingAdded(ComponentSetting componentSetting) {
		
	}

	@Override
	public void onComponentSettingSetAdded(ComponentSettingSet componentSettingSet) {
		
	}

	@Override
	public void onInterfaceSettingAdded(InterfaceSetting interfaceSetting) {
		
	}

	/**
	 * Update callbacks pass both the old and the new setting, so an override can compare them
	 * field by field.
	 */
	@Override
	public void onProviderSettingUpdated(ProviderSetting oldProviderSetting,ProviderSetting newProviderSetting) {
		
	}

	@Override
	public void onProviderSettingSetUpdated(ProviderSettingSet oldProviderSettingSet,ProviderSettingSet newProviderSettingSet) {
		
	}

	@Override
	public void onComponentSettingUpdated(ComponentSetting oldComponentSetting, ComponentSetting newComponentSetting) {
		
	}

	@Override
	public void onComponentSettingSetUpdated(ComponentSettingSet oldComponentSettingSet,ComponentSettingSet newComponentSettingSet) {
		
	}

	@Override
	public void onInterfaceSettingUpdated(InterfaceSetting oldInterfaceSetting, InterfaceSetting newInterfaceSetting) {
		
	}

	/**
	 * Removal callbacks in this family pass the whole removed setting rather than its name.
	 */
	@Override
	public void onProviderSettingRemoved(ProviderSetting providerSetting) {
		
	}

	@Override
	public void onProviderSettingSetRemoved(ProviderSettingSet providerSettingSet) {
		
	}

	@Override
	public void onComponentSettingRemoved(ComponentSetting componentSetting) {
		
	}

	@Override
	public void onComponentSettingSetRemoved(ComponentSettingSet componentSettingSet) {
		
	}

	@Override
	public void onInterfaceSettingRemoved(InterfaceSetting interfaceSetting) {
		
	}

	/**
	 * Batch removals here pass lists of the removed setting objects.
	 */
	@Override
	public void onProvidersRemoved(List<ProviderSetting> providerSettings) {
		
	}

	@Override
	public void onProviderSetsRemoved(List<ProviderSettingSet> providerSettingSets) {
		
	}

	@Override
	public void onComponentsRemoved(List<ComponentSetting> componentSettings) {
		
	}

	@Override
	public void onComponentSetsRemoved(List<ComponentSettingSet> componentSettingSets) {
		
	}

	@Override
	public void onInterfacesRemoved(List<InterfaceSetting> interfaceSettings) {
		
	}

	/**
	 * Empty by default, like every other callback in this class.
	 */
	@Override
	public void onRelayServiceSetting(RelayServiceSetting setting) {
		
	}

}
