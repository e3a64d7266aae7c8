package com.torrerio.services;

import java.util.List;

/**
 * dependsOn 中下游组件的调用者。
 */
public interface InterfaceContext {
	/**
	 * 获得属于某一类组件的不同实例的实例集合。
	 * 
	 * @param componentType 组件类型。
	 * @return 组件实例集合。
	 */
	public <T> List<T> getComponents(Class<T> componentType);

	/**
	 * 获得自己的 Config 。
	 *
	 * @param configType 期望的 config 的类型。
	 * @return config 实例。
	 */
	public <T> T getConfig(Class<T> configType);

	/**
	 * 获取 application context 的自定义属性。默认返回 null。
	 *
	 * @param propertyName 属性名。
	 * @return 属性值。
	 */
	default public String getProperty(String propertyName) {
		// Implementations that do not override this always return null, so callers must handle
		// null.
		return null;
	}
}
