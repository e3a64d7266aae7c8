/*
 * Read-only contract through which monitoring code fetches its settings, from notification and
 * statistics options to node lists, queue settings and alarm rules.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.List;

public interface MonitorAndStaticsConfig {
	/**
	 * Shared string constants for every implementer; an interface makes these modifiers implicit
	 * anyway.
	 */
	public static final String SYSTEM_ALARM_CONFIG_ID = "SYSTEM";
	public static final String MONITOR_FILE_NAME = "iportal-monitor.xml";

	/**
	 * 获取当前实例的邮件发送配置信息
	 * @return
	 */
	public EmailNotifierSetting getEmailNotifierSetting ();

	/**
	 * 获取服务该服务实例访问存储数据库的连接串
	 * @return
	 */
	public String getInstanceAccessDBConnectString ();
	
	/**
	 * 获取性能统计的设置
	 * @return
	 */
	public PerformanceStatisticsSetting getPerformanceStatisticsSetting();
	
	/**
	 * 返回所有监控节点的配置信息
	 * @return
	 */
	public List<MonitorNodeInfo> getMonitorNodeInfos ();
	
	public MonitorReceiverConfig getMonitorReceiverConfig();
	
	public MonitorSenderConfig getMonitorSenderConfig ();
	
	public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo();
	
	public List<AlarmConfig> getAlarmConfigs();
}
