package com.torrerio.server.config;

/**
 * 服务器重启接口
 *
 */
public interface ServerRestartManager {
	
	/**
	 * 获取定时重启配置
	 * @return
	 */
	public ScheduledRestartSetting getScheduledRestartSetting();

	/**
	 * 修改定时重启配置
	 * @param scheduledRestartSetting
	 */
	public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting);
}
