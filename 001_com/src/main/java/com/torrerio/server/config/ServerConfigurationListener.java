/*
 * Defines the callbacks a component implements to react to server configuration changes, grouped
 * by kind of change. The global property callbacks pass the ServerConfiguration itself, so the
 * listener can read current values; the others pass only the changed object or name.
 * Cluster-manager entries have two families of callbacks. The onAdd, onEdit and onRemove callbacks
 * carry the request as given, a setting or a name. The ...Added, ...Updated and ...Removed
 * callbacks carry setting objects: old and new objects for updates, and whole settings, singly or
 * in lists, for removals.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * System configuration monitor interface, a basic interface.
 */
public interface ServerConfigurationListener {

	// **************** Event handling method **************************

	/**
	 * 系统设置触发后的执行方法。
	 *
	 * @param serverConfiguration 配置管理对象
	 * @param propertyName        被修改的全局属性名
	 */
	void onGlobalPropertyUpdated(ServerConfiguration serverConfiguration, String propertyName);

	/**
	 * 系统设置触发后的执行方法。
	 *
	 * @param serverConfiguration 配置管理对象
	 * @param propertyName        被移除的全局属性名
	 */
	void onGlobalPropertiesRemoved(ServerConfiguration serverConfiguration, String... propertyName);

	/**
	 * 系统设置触发后的执行方法。
	 *
	 * @param serverConfiguration 配置管理对象
	 * @param propertyNames       被修改的全局属性名
	 */
	void onGlobalPropertiesUpdated(ServerConfiguration serverConfiguration, String... propertyNames);

	/**
	 * 系统设置触发后的执行方法。
	 *
	 * @param clusterSetting
	 */
	void onClusterSettingUpdated(ClusterSetting clusterSetting);

	/**
	 * 更新指标监测
	 * @param reporters
	 */
	void onClusterReportersUndated(List<? extends ReporterSetting> reporters);

	void onClusterControllableSettingUpdated(ClusterControllableSetting clusterSetting);

	void onWebappHostInfoUpdated(WebappHostInfo webappHostInfoSetting);

	/**
	 * 日志配置更新后的执行方法
	 *
	 * @param harLogConfig
	 */
	void onHarLogConfigUpdated(HarLogConfig harLogConfig);

	/**
	 * 邮件通知配置更新后的执行方法
	 *
	 * @param emailNotifierSetting 邮件通知配置
	 */
	void onEmailNotifierSettingUpdated(EmailNotifierSetting emailNotifierSetting);

	/**
	 * 定时重启配置更新后的执行方法
	 *
	 * @param scheduledRestartSetting
	 */
	void onScheduledRebootSettingUpdated(ScheduledRestartSetting scheduledRestartSetting);

	void onMessageQueueConfigUpdated(MessageQueueConfig messageQueueConfig);

	/**
	 * Addition passes the whole setting, but removal passes only its storage name.
	 */
	void onStorageSettingAdded(StorageSetting storageSetting);
	
	void onStorageSettingRemoved(String storageName);

	//////////////////// method of cluster manager /////////////////////
	//更新集群模块配置
	void onClusterServiceConfigUpdated(ClusterServiceConfig clusterServiceConfig);

	//更新主机配置信息
	void onClusterMemberInfoUpdated(ClusterMemberInfo clusterMemberInfo);

	//更新主机信息
	void onHostInfoUpdated(HostInfo hostInfo);


	// ****************************add
	void onAddProviderSetting(ProviderSetting providerSetting);

	/**
	 * Takes the same type as onAddProviderSetting. SaveConfigurationListener defines only the
	 * onAdd form of each such pair in its own body.
	 */
	void onProviderSettingAdded(ProviderSetting providerSetting);

	void onAddProviderSettingSet(ProviderSettingSet providerSetting);

	void onProviderSettingSetAdded(ProviderSettingSet providerSetting);

	void onAddComponentSetting(ComponentSetting componentSetting);

	void onComponentSettingAdded(ComponentSetting componentSetting);

	void onAddComponentSettingSet(ComponentSettingSet componentSetting);

	void onComponentSettingSetAdded(ComponentSettingSet componentSetting);

	void onAddInterfaceSetting(InterfaceSetting interfaceSetting);

	void onInterfaceSettingAdded(InterfaceSetting interfaceSetting);

	/**
	 * Edit callbacks pass the setting's previous name first, so an implementation can find the
	 * stored entry even when the new setting carries another name.
	 */
	void onEditProviderSetting(String oldSettingName, ProviderSetting providerSetting);

	void onEditProviderSettingSet(String oldSettingName, ProviderSettingSet providerSettingSet);

	void onEditComponentSetting(String oldSettingName, ComponentSetting componentSetting);

	void onEditComponentSettingSet(String oldSettingName, ComponentSettingSet componentSettingSet);

	void onEditInterfaceSetting(String oldSettingName, InterfaceSetting interfaceSetting);

	/**
	 * Gives both the old and the new object, whereas the edit form gives only the old name.
	 */
	void onProviderSettingUpdated(ProviderSetting oldSetting, ProviderSetting newSetting);

	void onProviderSettingSetUpdated(ProviderSettingSet oldSetting, ProviderSettingSet newSetting);

	void onComponentSettingUpdated(ComponentSetting oldSetting, ComponentSetting newSetting);

	void onComponentSettingSetUpdated(ComponentSettingSet oldSetting, ComponentSettingSet newSetting);

	void onInterfaceSettingUpdated(InterfaceSetting oldSetting, InterfaceSetting newSetting);

	/**
	 * Remove callbacks carry only a name; the ...Removed forms below carry the setting object
	 * instead.
	 */
	void onRemoveProviderSetting(String providerSettingName);

	void onRemoveProviderSettingSet(String providerSettingSetName);

	void onRemoveComponentSetting(String componentSettingName);

	void onRemoveComponentSettingSet(String componentSettingSetName);

	void onRemoveInterfaceSetting(String interfaceSettingName);

	/**
	 * List forms of the name-based removals; SaveConfigurationListener handles each name in list
	 * order.
	 */
	void onRemoveProviders(List<String> providerNames);

	void onRemoveProviderSets(List<String> providerNames);

	void onRemoveComponents(List<String> providerNames);

	void onRemoveComponentSets(List<String> providerNames);

	void onRemoveInterfaces(List<String> providerNames);

	void onProviderSettingRemoved(ProviderSetting providerSetting);

	void onProviderSettingSetRemoved(ProviderSettingSet providerSettingSet);

	void onComponentSettingRemoved(ComponentSetting componentSetting);

	void onComponentSettingSetRemoved(ComponentSettingSet componentSettingSet);

	void onInterfaceSettingRemoved(InterfaceSetting interfaceSetting);

	/**
	 * List forms of the object-based removals.
	 */
	void onProvidersRemoved(List<ProviderSetting> providerSetting);

	void onProviderSetsRemoved(List<ProviderSettingSet> providerSettingSet);

	void onComponentsRemoved(List<ComponentSetting> componentSettings);

	void onComponentSetsRemoved(List<ComponentSettingSet> componentSettingSets);

	void onInterfacesRemoved(List<InterfaceSetting> interfaceSettings);

	/**
	 * Elements are untyped, so implementations test each element's type. SaveConfigurationListener
	 * acts only on ComponentSetting and ComponentSettingSet elements.
	 */
	void onUpdateServiceInstances(List<Object> settings);

	/**
	 * Only the new token is passed, not the previous one.
	 */
	void onServiceTokenUpdated(String newServiceToken);

	void onProxyAliasesSettingUpdated(ProxyAliasesSetting proxyAliasesSetting);
	
	void onIportalSettingUpdated(IportalSetting iportalSetting);

	//内部接入
	void onRelayServiceSetting(RelayServiceSetting relayServiceSetting);
}
