/*
 * Declares the server configuration service. It reads and changes global properties; cluster, log,
 * email notification, scheduled restart, message queue and storage settings; cluster-manager
 * settings for providers, components and interfaces; the service token; and the proxy alias,
 * iportal and relay settings. Collaborating managers are injected through the set...Manager
 * methods, and listeners through addListener. Cluster-manager entries follow one pattern: add
 * takes a setting, update takes the current name plus the new setting, remove takes a name, and
 * batch removals take name lists. SaveConfigurationListener reads getGlobalProperties when told of
 * property updates, so new values must be in that map before listeners are notified.
 */
package com.torrerio.server.config;

import java.util.List;
import java.util.Map;

/**
 * 系统设置操作接口。1. 提供读取配置内容的方法。 2. 提供更新配置内容的方法。
 */
public interface ServerConfiguration {
	 /**
	 * 更新全局属性配置。
	 * 更新后的配置信息可以通过 {@link #getGlobalProperties}获取。
	 *
	 * @param propertyName 要更新的全局属性键
	 * @param newValue     新属性值
	 */
	String setGlobalProperty(String propertyName, String newValue);

	/**
	 * 根据指定的属性名称，移除相应全局属性项。
	 *
	 * @param propertiesName 属性名称
	 */
	void removeGlobalProperties(String... propertiesName);

	/**
	 * 获取全局属性配置项。
	 */
	Map<String, String> getGlobalProperties();

	/**
	 * 注册配置监听器
	 *
	 * @param listener 配置监听器。
	 */
	void addListener(ServerConfigurationListener listener);

	/**
	 * 设置集群管理器。
	 *
	 * @param clusterManager
	 */
	void setClusterManager(ClusterManager clusterManager);

	/**
	 * 设置重启任务管理器
	 *
	 * @param serverRestartManager
	 */
	void setServerRestartManager(ServerRestartManager serverRestartManager);

	/**
	 * Injects a collaborator rather than a configuration value, like setClusterManager and
	 * setServerRestartManager above.
	 */
	void setMessageQueueConfigManager(MessageQueueConfigManager messageQueueConfigManager);

	// ****************** 数据访问方法 **************

	ClusterSetting getClusterSetting();

	/**
	 * 更新集群配置。
	 */
	void updateClusterSetting(ClusterSetting clusterSettingCopy);

	/**
	 * 更新集群监测指标定义
	 *
	 * @param reporters
	 */
	void updateClusterReporter(List<ReporterSetting> reporters);

	/**
	 * return the  metrics
	 */
	List<ReporterInfo> getReporterInfos();
	
	/**
	 * Same collaborator injection pattern, here for HAR log configuration.
	 */
	void setHarLogConfigManager(HarLogConfigManager manager);

	void updateHarLogConfig(HarLogConfig harLogConfig);

	HarLogConfig getHarLogConfig();

	EmailNotifierSetting getEmailNotifierSetting();

	void updateEmailNotifierSetting(EmailNotifierSetting emailNotifierSetting);

	ScheduledRestartSetting getScheduledRestartSetting();

	/**
	 * ScheduledRestartSetting compares all four of its fields in equals and hashCode, so old and
	 * new values can be compared by value. Its copy() gives an independent RestartTime.
	 */
	void updateScheduledRebootSetting(ScheduledRestartSetting schedulerRebootSetting);

	MessageQueueConfig getMessageQueueConfig();

	/**
	 * 更新消息队列配置
	 *
	 * @param messageQueueConfig
	 */
	void updateMessageQueueConfig(MessageQueueConfig messageQueueConfig);

	/**
	 * 更新全局属性配置
	 *
	 * @param newProperties
	 */
	void updateGlobalProperties(Map<String, String> newProperties);
	
	/**
	 * Adds one storage setting, its tile source put in TileSourceContainer. Listeners are told
	 * through onStorageSettingAdded.
	 */
	void addStorageSetting(StorageSetting storageSetting);
	
	/**
	 * Takes only the name; the matching listener callback, onStorageSettingRemoved, also receives
	 * only that name.
	 */
	void removeStorageSetting(String storageName);
	
	/**
	 * Takes the whole list at once. The listener interface has per-setting add and remove
	 * callbacks for storage but none for a whole list.
	 */
	void updateStorageSettings(List<StorageSetting> newSettings);

	// ****************Cluster Manager **************************
	void setClusterServiceManager(ClusterServiceManager clusterServiceManager);

	void updateClusterServiceConfig(ClusterServiceConfig clusterServiceConfig);

	ClusterServiceConfig getClusterServiceConfig();

	void updateClusterMemberInfo(ClusterMemberInfo node);

	List<ClusterMemberInfo> getClusterMemberInfos();

	void updateHostInfo(HostInfo hostInfo);

	List<ComponentSetting> listComponentSettings();

	List<ComponentSettingSet> listComponentSettingSets();

	List<ProviderSetting> listProviderSettings();

	List<ProviderSettingSet> listProviderSettingSets();

	List<InterfaceSetting> listInterfaceSettings();

	List<InstanceInfo> getAllInstanceInfos();

	List<InstanceInfo> getParticularInstancesOfClusterMembers();

	ProviderSettingSet getProviderSettingSet(String providerSettingSetName);

	ProviderSetting getProviderSetting(String providerSettingName);

	ComponentSettingSet getComponentSettingSet(String componentSettingSetName);

	ComponentSetting getComponentSetting(String componentSettingName);

	InstanceInfo getInstanceInfo(String serviceName);

	/**
	 * In this interface, only this method and updateProviderSetting declare the checked
	 * InvalidConfigException, so callers must catch or rethrow it.
	 */
	void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException;

	void removeProviderSetting(String providerSettingName);

	/**
	 * The first argument is the name the setting is stored under now, so the new setting can carry
	 * a different name. A rename from a to b passes a here, with a setting named b.
	 */
	void updateProviderSetting(String providerSettingName, ProviderSetting providerSetting) throws InvalidConfigException;

	void updateProviderSettingSet(String setName, ProviderSettingSet newSetting);

	void removeProviderSettingSet(String providerSettingSetName);

	void addProviderSettingSet(ProviderSettingSet providerSettingSet);

	void addComponentSettingSet(ComponentSettingSet componentSettingSet);

	void removeComponentSettingSet(String componentSettingSetName);

	void updateComponentSettingSet(String componentSettingSetName, ComponentSettingSet componentSettingSet);

	void removeInterfaceSetting(String interfaceSettingName);

	void updateInterfaceSetting(String interfaceSettingName, InterfaceSetting interfaceSetting);

	void addComponentSetting(ComponentSetting componentSetting);

	void removeComponentSetting(String componentSettingName);

	void updateComponentSetting(String componentSettingName, ComponentSetting componentSetting);

	void addInterfaceSetting(InterfaceSetting interfaceSetting);

	/**
	 * The batch removals take names. ServerConfigurationListener has matching onRemove... list
	 * callbacks, and SaveConfigurationListener writes those one name at a time.
	 */
	void removeInterfaces(List<String> interfaceNames);

	void removeComponentSets(List<String> componentSetNames);

	void removeComponents(List<String> componentNames);

	void removeProviderSets(List<String> providerSetNames);

	void removeProviders(List<String> providerNames);

	void removeServices(List<String> serviceNames);

	void disableServices(List<String> serviceNames);

	void enableServices(List<String> serviceNames);

	void restartAllServiceInstances();

	String getServiceToken();

	/**
	 * The token is passed as a bare string; listeners receive the same string through
	 * onServiceTokenUpdated.
	 */
	void updateServiceToken(String newServiceToken);

	List<ProxyNodeInfo> getProxyNodeInfos();

	List<ProxyServiceInfo> getProxyServiceInfos();

	ProxyAliasesSetting getProxyAliasesSetting();

	void updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting);
	
	IportalSetting getIportalSetting();
	
	void updateIportalSetting(IportalSetting iportalSetting);

	//配置转发服务的内部接入
	RelayServiceSetting getRelayServiceSetting();

	void updateRelayServiceSetting(RelayServiceSetting relayServiceSetting);
}
