package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.RealspaceConfig;

/**
 * 三维服务组件连接对象。
 * 一个三维服务组件由一个或多个数据提供者组成,数据提供者根据三维服务的需求配置。
 */
public class RealspaceCompConnInfo extends CompConnInfo {
	/**
	 * 三维组件的配置。
	 */
	public RealspaceConfig config;

	/**
	 * 构造函数。
	 */
	public RealspaceCompConnInfo() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param name 组件名称。
	 * @param config 三维组件的配置。
	 * @param providerInfo 数据提供者连接对象。
	 */
	public RealspaceCompConnInfo(String name, RealspaceConfig config, ProviderConnInfo[] providerInfo) {
		// CompConnInfo handles the name and provider array; config is stored as given, not copied.
		super(name, providerInfo);
		this.config = config;
	}
}
