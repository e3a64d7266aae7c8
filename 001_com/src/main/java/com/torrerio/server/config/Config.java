package com.torrerio.server.config;

import com.torrerio.server.config.impl.InstanceInfoManager;

/**
 * <p>
 * Title: 服务配置信息接口
 * </p>
 * 
 * <p>
 * Description: 所有的配置信息对象所应实现的接口
 * </p>
 */
public interface Config extends ClusterConfig, MonitorAndStaticsConfig, SecurityConfig, ServiceConfig, SystemConfig {

	/**
	 * iportal 配置文件的名称
	 */
	String IPORTAL_FILE_NAME = "iportal.xml";

	/**
	 * 默认 iportal 配置文件的资源路径
	 */
	String DEFAULT_IPORTAL_CONFIG = "com/torrerio/server/config/default_iportal.xml";

	/**
	 * 注册一个新的监听器，监听该配置对象的状态改变，当状态改变时，此监听器将被回调
	 * 
	 * @param listener
	 *            监听器
	 */
	void addListener(ConfigListener listener);

	/**
	 * 从硬盘重新加载配置信息。
	 * 
	 * @throws InvalidConfigException
	 */
	void reload() throws InvalidConfigException;

	/**
	 * 刷新配置信息到硬盘上的配置文件中。
	 * 
	 * @throws InvalidConfigException
	 */
	void refurbish() throws InvalidConfigException;

	/**
	 * 复制对象
	 * 
	 * @return 当前对象的一个拷贝
	 */
	Config copy();

	/**
	 * 获取对象配置项的写入器
	 * 
	 * @return 当前配置的写入器
	 */
	ConfigWriter getWriter();

	/**
	 * 获取移动端访问的相关信息
	 * 
	 * @return 移动端访问相关设置，包括地址和版本等
	 */
	MobileAccessInfo getMobileAccessInfo();

    /**
     * 获取 iExpress 服务的相关配置，包括 iExpress 服务的地址和版本等。
     *
     * @return iExpress 服务的相关配置。
     */
    IExpressServerInfo getiExpressLicenseServer();

    /**
     * 获取获取实例信息的配置对象
     * @return InstanceInfoManager 实例
     */
    @Deprecated
    InstanceInfoManager getInstanceInfoManager();
    
    /**
     * 获取消息队列的配置对象
     * @return MessageQueueConfig 消息队列配置对象
     */
    MessageQueueConfig getMessageQueueConfig();
    
    /**
     * 获取代理的相关配置
     * @return ProxyAliasesSetting 代理的配置信息
     */
    ProxyAliasesSetting getProxyAliasesSetting();
    
    /**
     * 获取中继服务的配置对象
     * @return RelayServiceSetting 中继服务配置对象
     */
    RelayServiceSetting getRelayServiceSetting();

    /**
     * The Spark cluster the server submits its jobs to (element sparkServer of the system
     * configuration); Spark unused when the element is absent.
     */
    SparkServerSetting getSparkServerSetting();

    /**
     * The distributed analysis service (element processingServer of the system configuration);
     * not started when the element is absent.
     */
    DistributeAnalysisSetting getProcessingSetting();
    
    /**
     * 获取iportal信息对象
     * @return IportalSetting 配置信息
     */
    IportalSetting getIportalSetting();

}
