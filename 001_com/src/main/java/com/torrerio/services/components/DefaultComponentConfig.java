/*
 * A stateless serializable base config. Any two instances compare equal, including instances of
 * subclasses.
 */
package com.torrerio.services.components;

import java.io.Serializable;

/**
 * 提供缺省的组件配置信息，接口的具体子类可以根据自身需要实现相关配置信息。这里为<code>DefaultComponentConfig</code>
 * 已经重写了<code>equals</code>方法，<code>hashCode</code>方法。当组件配置需要保存时，最好由子类实现
 * <code>ComponentConfigSerializer</code>接口，以获得更好的兼容性 。
 */
public class DefaultComponentConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object obj) {
		// 所有 DefaultComponentConfig 实例都视为相等
		return obj instanceof DefaultComponentConfig;

	}

	/**
	 * The hash of the class object is constant within one JVM run, which keeps hashCode consistent
	 * with equals.
	 */
	private static final int HASH_CODE = (DefaultComponentConfig.class).hashCode();

	@Override
	public int hashCode() {

		return HASH_CODE;
	}

}
