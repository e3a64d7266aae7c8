package com.torrerio.server.config;

/**
 * @ExcludeFromDocument
 */
public class ClusterServiceFilterTypeInfo {
	/**
	 * 适配器接口类型
	 */
	public String interfaceType;
	/**
	 * 支持的组件类型
	 */
	public String componentType;
	/**
	 * 适配器类
	 */
	public String className;
}
