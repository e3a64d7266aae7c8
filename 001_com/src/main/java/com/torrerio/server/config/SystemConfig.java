package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import java.util.List;
import java.util.Map;

/**
 * 系统配置接口，管理 iserver-system.xml 中的信息
 *
 */
public interface SystemConfig {

	/**
	 * 获取配置的属性
	 *
	 * @return 属性列表
	 */
	public Map<String, String> getProperties();

	/**
	 * 获取配置文件版本号
	 *
	 * @return 配置版本号
	 */
	public MetaInfo getConfigMetaInfo();

	/**
	 * Host entries read from the system configuration file.
	 */
	public List<HostInfo> getHostInfos();

	/**
	 * 获取HTTP请求日志记录配置信息
	 *
	 * @return HTTP 请求日志记录配置信息
	 */
	public HarLogConfig getHarLogConfig();
	
	/**
	 * getQueryFilterConfig(获取前端服务查询过滤配置)
	 *
	 * @return QueryFilterConfig 返回类型
	 */
	public QueryFilterConfig getQueryFilterConfig();
	
	/**
	 * 获取定时重启配置
	 * @return
	 */
	public ScheduledRestartSetting getScheduledRestartSetting();

	/**
	 * The setting of the classic licence kept in the system configuration (its {@code license}
	 * element), which a restore of a backup carries over; null when none is kept. It only reads
	 * the setting: the licence checks go on as before.
	 */
	public ClassicLicenseSetting getClassicLicenseSetting();

	/**
	 * The setting of the education licence kept in the system configuration (its {@code license}
	 * element when its licence mode is the education licence); null when none is kept.
	 */
	public EduLicenseSetting getEduLicenseSetting();

	/**
	 * 获取多Worker配置信息
	 * @return
	 */
	public MultiWorkerSetting getMultiWorkerSetting();
	
	/**
	 * 获取存储库配置信息
	 * @return
	 */
	public RepositoryConfig getRepositoryConfig();	

	
	
	/**
	 * Every storage setting; getStorageSetting selects one by its id.
	 */
	public List<StorageSetting> getStorageSettings();

	public StorageSetting getStorageSetting(String storageSettingId);
}
