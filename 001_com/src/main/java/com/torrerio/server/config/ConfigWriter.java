package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;

import java.util.Map;

/**
 * <p>
 * Title: 配置信息写入器
 * </p>
 * 
 * <p>
 * Description: 配置信息写入接口类，对于所有的对象信息存储对象，都拥有对应的增、删、改操作。
 * 此接口类对信息存储提供了统一的存储操作接口
 * </p>
 * 
 */
public interface ConfigWriter {

	/**
	 * 添加新的存储配置
	 * 
	 * @param setting
	 *            存储设置信息
	 */
	public boolean addStorageSetting(StorageSetting setting);

	/**
	 * 修改存储配置
	 * 
	 * @param setting
	 *            存储设置信息
	 */
	public boolean updateStorageSetting(StorageSetting setting);

	/**
	 * 删除指定名称的存储配置
	 * 
	 * @param name
	 *            存储名称
	 */
	public boolean removeStorageSetting(String name);

	/**
	 * 添加新的组件配置
	 * 
	 * @param setting
	 *            组件配置信息
	 */
	public boolean addComponentSetting(ComponentSetting setting);

	/**
	 * 修改组件配置
	 * 
	 * @param name
	 *            组件名称
	 * @param setting
	 *            组件配置信息
	 */
	public boolean updateComponentSetting(String name, ComponentSetting setting);

	/**
	 * 删除组件配置
	 * 
	 * @param name
	 *            组件名称
	 */
	public boolean removeComponentSetting(String name);

	/**
	 * 删除指定名称的集群成员节点服务信息
	 * 
	 * @param machineName
	 *            机器在集群中的名称
	 */
	public boolean removeClusterMemberInfo(String machineName);

	/**
	 * 增加一组全局参数
	 * 
	 * @param properties
	 *            一组全局参数
	 */
	public boolean addGlobalProperties(Map<String, String> properties);

	/**
	 * 删除一组全局参数
	 * 
	 * @param names
	 *            全局参数的 key 值集合
	 */
	public boolean removeGlobalProperties(String[] names);

	/**
	 * 更新一组全局参数
	 * 
	 * @param properties
	 *            一组全局参数
	 */
	public boolean updateGlobalProperties(Map<String, String> properties);

	/**
	 * 添加新的组件配置
	 * 
	 * @param settingSet
	 *            组件配置信息
	 */
	public boolean addComponentSettingSet(ComponentSettingSet settingSet);

	/**
	 * 更新组件配置信息
	 * 
	 * @param name
	 *            组件名称
	 * @param nSet
	 *            新的组件配置信息
	 */
	public boolean updateComponentSettingSet(String name,
			final ComponentSettingSet nSet);

	/**
	 * 删除指定名称的组件配置信息
	 * 
	 * @param name
	 *            组件名称
	 */
	public boolean removeComponentSettingSet(String name);

	/**
	 * 添加一个providers信息到配置
	 * 
	 * @param provider
	 *            需要添加的provider
	 * @return 如果添加成功，返回true，如果已经存在，返回false
	 */
	public boolean addProviderSetting(ProviderSetting provider);

	/**
	 * 根据名称更新providers信息
	 * 
	 * @param name
	 *            查询providers的名称
	 * @param provider
	 *            需要更新的provider信息，根据providers的name更新相应的provider信息
	 * @return 找到返回true，没有找到返回false
	 */
	public boolean updateProviderSetting(String name, ProviderSetting provider);

	/**
	 * 删除指定名称的providers信息
	 * 
	 * @param name
	 *            providers的名称
	 * @return 找到并删除返回true，没有找到返回false
	 */
	public boolean removeProviderSetting(String name);

	/**
	 * 添加新的providersSet信息
	 * 
	 * @param providerSet
	 *            providerSet信息
	 */
	public boolean addProviderSettingSet(ProviderSettingSet providerSet);

	/**
	 * 更新providersSet信息
	 * 
	 * @param name
	 *            providerSet名称
	 * @param newSet
	 *            更新的providerSet信息
	 */
	public boolean updateProviderSettingSet(String name,
			final ProviderSettingSet newSet);

	/**
	 * 更新安全相关的信息至配置文件。
	 * 
	 * @param setting
	 *            安全设置信息
	 */
	public boolean updateSecuritySetting(SecuritySetting setting);

	/**
	 * 删除providersSet信息
	 * 
	 * @param name
	 *            providersSet名称
	 */
	public boolean removeProviderSettingSet(String name);

	/**
	 * 添加新的接口信息到配置
	 * 
	 * @param interfaceSetting
	 *            接口信息
	 */
	public boolean addInterfaceSetting(InterfaceSetting interfaceSetting);

	/**
	 * 根据名称更新接口信息
	 * 
	 * @param version
	 *            接口名称
	 * @param nSetting
	 *            [require]新的接口信息,通过名称更新
	 * @return 找到返回true，没有找到返回false
	 */
	public boolean updateInterfaceSetting(String version,
			final InterfaceSetting nSetting);

	/**
	 * 根据名称更新实例信息
	 * 
	 * @param name
	 *            名称
	 * @param nSetting
	 *            [require]新的实例信息
	 * @return 找到返回true，没有找到返回false
	 */
	public boolean updateInstanceInfo(String name,
			final InstanceInfo nSetting);

	/**
	 * 添加新的实例信息
	 * 
	 * @param nSetting
	 *            [require]新的实例信息
	 * @return 找到返回false，没有找到，添加成功，并返回true
	 */
	public boolean addInstanceInfo(InstanceInfo nSetting);

	/**
	 * 删除实例信息
	 * 
	 * @param name
	 *            [require]instance名称
	 * @return 找到返回true，并已删除，没有找到删除，返回false
	 */
	public boolean removeInstanceInfo(String name);

	/**
	 * 根据名称更新接口信息
	 * 
	 * @param setting
	 *            [require]新的接口可运行信息,通过名称更新
	 * @return 找到返回true，没有找到返回false
	 */
	public boolean updateControllableSetting(ClusterControllableSetting setting);

	/**
	 * 更新集群节点的相关信息
	 * 
	 * @param clusterInfo
	 *            更新的信息
	 */
	public boolean updateClusterMemberInfo(final ClusterMemberInfo clusterInfo);
	
	/**
	 * 更新集群设置
	 * 
	 * @param setting
	 *            更新的信息
	 */
	public boolean updateClusterSetting(final ClusterSetting setting);
	
	/**
	 * 更新当前实例开放的 Web 端或 RMI 接口等服务地址信息
	 * 
	 * @param host
	 *            服务的地址等信息
	 */
	void updateHostInfo(HostInfo host);
	
	/**
	 * 更新移动端访问的相关信息到配置文件
	 * 
	 * @param mobileAccess
	 *            移动端访问的相关信息
	 */
	public void updateMobileAccessInfo(MobileAccessInfo mobileAccess);

    /**
     * 更新 iExpress 服务的相关配置到配置文件。
     *
     * @param iExpressServerInfo
     *            新的 iExpress 服务的相关配置。
     */
    void updateIExpressServerInfo(IExpressServerInfo iExpressServerInfo);

    /**
     * 移除 iExpress 服务的相关配置。
     */
    void removeIExpressServerInfo();

    /**
     * Writes the kind of licence the server runs under (the {@code licenseMode} of the
     * {@code license} element of iserver-system.xml).
     */
    void updateLicenseMode(LicenseMode licenseMode);

    /**
     * Writes the education licence setting as the {@code license} element of iserver-system.xml.
     */
    void updateEduLicenseSetting(EduLicenseSetting eduLicenseSetting);

    /**
     * 初始化服务的唯一标识，也就是一个服务系统信息
     * 
     * @return 服务的唯一标识
     */
    public String initServerId();

    /**
     * 更新iServer服务Token 密钥
     */
    public void initTokenKey();
    
    /**
     * 更新集群的服务器报告配置项，若使用集群管理服务，则该配置没有必要
     * @param newConfig 新的配置项
     * @return true表示成功
     */
	public boolean updateClusterReporter(ClusterReporterConfig newConfig);
	
	/**
	 * 更新集群配置
	 * @param newConfig 新的集群配置项
	 * @return 更新成功
	 */
	public boolean updateClusterServiceConfig(ClusterServiceConfig newConfig);
	
	/**
	 * 更新信息，仅更新MetaInfo
	 * @param metaInfo 元数据信息
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateMetaInfo(MetaInfo metaInfo);
	
	/**
	 * 添加用户名密码信息
	 * @param username 用户名
	 * @param password 密码
	 * @return 添加成功返回true，否则返回false
	 */
	public boolean addUsernameAndPassword(String username, String password);
	
	/**
	 * 删除指定接口配置
	 * @param name 接口名称
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean removeInterfaceSetting(String name);
	
	/**
	 * 修改管理员用户的密码
	 * @param password 新密码
	 */
	public void updatePassword(String password);
	
    /**
     * 更新har日志配置
     * @param newSetting 新的har日志配置参数
     * @return 更新成功返回true，否则返回false
     */
    public boolean updateHarLogConfig(HarLogConfig newSetting);
    
    /**
     * 更新定时重启管理配置。
     * 
     * @param nSetting
     *            定时重启管理配置信息。
     * @return 在配置文件中更新定时重启管理配置信息成功返回 true，失败返回 false。 
     */
    public boolean updateScheduledRebootSetting(ScheduledRestartSetting nSetting);
    
    /**
     * 更新消息队列配置。
     * @param nConfig 消息队列配置。
     * @return 更新成功返回 ture，否则 false。
     */
    public boolean updateMessageQueueConfig(MessageQueueConfig nConfig);
    
    /**
     * 更新邮件报警配置
     * @param setting 新的邮件报警配置
     */
    public boolean updateEmailNotifierSetting(EmailNotifierSetting setting);
	
	/**
	 * 更新iServer服务Token
     * @param token 服务的 token
     * @return 更新成功返回true，否则返回false
	 */
	public boolean updateServiceToken(String token);
	
	
	/**
	 * 更新代理配置
	 * @param newProxy 新的代理配置
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateProxyAliasesSetting(ProxyAliasesSetting newProxy);

	/**
	 * 更新Iportal服务器配置
	 * @param newIportal 新的配置信息
	 * @return 是否更新成功
	 */
	public boolean updateIportalSetting(IportalSetting newIportal);
	/**
	 * This method is declared again here in ConfigWriter, so any class that implements both Config
	 * and ConfigWriter provides one method that satisfies both.
	 */
	public void addListener(ConfigListener listener);

	/**
	 * 增加一个 OAuth 配置信息。
	 * 
	 * @param oAuthConfig
	 *            一个 OAuth 配置信息。
	 * @return 增加成功返回 true，失败返回 false。
	 */
	public boolean addOAuthConfig(OAuthConfig oAuthConfig);

	/**
	 * 更新指定名称的 OAuth 配置信息。
	 * 
	 * @param oAuthConfig
	 *            更新后的 OAuth 配置信息。
	 * @return 更新成功返回 true，失败返回 false。
	 */
	public boolean updateOAuthConfig(OAuthConfig oAuthConfig);

	/**
	 * 删除指定名称的 OAuth 配置信息。
	 * 
	 * @param name
	 *            删除的 OAuth 配置信息的名称。
	 * @return 删除成功返回 true，失败返回 false。
	 */
	public boolean removeOAuthConfig(String name);
	/**
	 * 更新 iServer 服务的性能统计配置。
	 * 
	 * @param setting
	 *            新的 iServer 服务的性能统计配置。
	 */
	public void updatePerformanceStatisticsSetting(final PerformanceStatisticsSetting setting);
    
	/**
	 * The parameter is a JSON string, not a typed object.
	 */
	public void updateOAuthMetaConfig(String json);
	
	/**
	 * 更新中继服务的配置
	 * @param setting 中继服务配置信息
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateRelayServiceSetting(RelayServiceSetting setting);

	/**
	 * Writes the Spark cluster setting (element sparkServer of the system configuration).
	 * @return true when written and the configuration reloaded
	 */
	public boolean updateSparkServerSetting(SparkServerSetting setting);

	/**
	 * Writes the distributed analysis setting (element processingServer of the system configuration).
	 * @return true when written and the configuration reloaded
	 */
	public boolean updatePrcessingServerSetting(DistributeAnalysisSetting setting);
	
	/**
	 * 添加新的服务器信息
	 * @param info 服务器信息
	 * @return 操作成功返回true，否则返回false
	 */
	public boolean addMonitorNode(final MonitorNodeInfo info);
	
	/**
	 * 删除服务器信息
	 * @param host 需要删除的服务器标识
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean removeMonitorNode(String host);
	
	/**
	 * 更新服务器信息
	 * @param info 需要修改的信息
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateMonitorNode(final MonitorNodeInfo info);
	
	/**
	 * 更新监控接收相关的配置
	 * @param newConfig 新的配置值
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateMonitorReceiverConfig(MonitorReceiverConfig newConfig);
	
	/**
	 * 更新监控发送相关的配置
	 * @param newConfig 新的配置值
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateMonitorSender(MonitorSenderConfig newConfig);
	
	/**
	 * The return value reports whether the multi-worker update succeeded, as the other update
	 * methods do.
	 */
	public boolean updateMultiWorkerSetting(MultiWorkerSetting newSett);

	/**
	 * 更新临时对象存储库的配置
	 * @param newConfig 新的配置值
	 * @return 更新成功返回true，否则返回false
	 */
	public boolean updateRepoConfig(RepositoryConfig newConfig);
	
	/**
	 * 添加新的报警配置
	 * @param newConfig 新的配置文件
	 * @return 添加结果
	 */
	public boolean addAlarmConfig(final AlarmConfig newConfig);
    
	/**
	 * 更新报警配置
	 * @param newConfig 新的配置文件
	 * @return 更新结果
	 */
	public boolean updateAlarmConfig(final AlarmConfig newConfig);
	
	/**
	 * 删除报警配置
	 * @param name 需要删除的报警名称
	 * @return 删除结果
	 */
	public boolean removeAlarmConfig(String name);
}
