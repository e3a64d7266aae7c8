/*
 * Lets callers look up configuration objects and component lists by their class.
 */
package com.torrerio.services;

import java.util.List;

public interface InterfaceContext {
	/**
	 * 按类型获取配置。
	 */
	<T> T getConfig(Class<T> cls);

	/**
	 * 按类型获取组件列表。
	 */
	<T> List<T> getComponents(Class<T> cls);
}
