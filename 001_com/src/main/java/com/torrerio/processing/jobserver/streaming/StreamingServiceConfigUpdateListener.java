package com.torrerio.processing.jobserver.streaming;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;

/**
 * 监听服务变更的Listener抽象接口
 */
public interface StreamingServiceConfigUpdateListener {
	/**
	 * 服务删除事件
	 * @param serviceName 服务名
	 */
	public void serviceRemoved(String serviceName);

	/**
	 * 服务添加事件
	 * @param setting 服务配置
	 */
	public void serviceAdded(StreamingServiceSetting setting);

	/**
	 * 服务更新事件
	 * @param serviceName 服务名
	 * @param setting 更新后的服务配置
	 */
	public void serviceUpdated(String serviceName, StreamingServiceSetting setting);

}
