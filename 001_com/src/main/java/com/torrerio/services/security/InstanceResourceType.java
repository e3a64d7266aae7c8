package com.torrerio.services.security;

/**
 * 实例的资源类型，用于支持 /services/rivers/rivers1 这种请求
 * <p>
 * 实例的资源在所有的服务中唯一
 */
public enum InstanceResourceType {
	/**
	 * RESTful风格的提供者
	 */
	PROVIDER,
	/**
	 * RESTful风格的提供者集合
	 */
	PROVIDERSET,
	/**
	 * RESTful风格的实例资源的组件
	 */
	COMPONENT,
	/**
	 * RESTful风格的实例资源的组件集合
	 */
	COMPONENTSET,
	/**
	 * RESTful风格的实例资源的接口
	 */
	INTERFACE,
	/**
	 * RESTful风格的实例资源
	 */
	INSTANCE
}
