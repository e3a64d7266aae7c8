package com.torrerio.services.rest.management;

/**
 * 发布服务类型
 */
public enum PublishServiceType {
	/**
	 * 对于修改方式，只是存储在ServerDomain中，接口信息与网络分析的名称不会同步修改
	 */
	SIMPLE,

	/**
	 * 默认的修改方式，和可视化修改一样，需要更新所有服务的接口名和网络分析的名称
	 */
	DEFAULT;
}
