/*
 * Mutable bean that describes one cache-clearing request: its type, its name, and target config
 * and switch strings.
 */
package com.torrerio.services.rest.management;

/**
 * @Description 存放清空缓存的相关信息对象，主要包含了要进行清除的类型和配置信息
 *
 */
public class CacheInfo {
	/**
	 * All four fields start null and are set only through their setters.
	 */
	private String targetConfig;
	private String targetSwitch;
	/**
	 * One of the CacheType values, or null until setType is called.
	 */
	private CacheType type;
	private String name;

	public String getTargetConfig() {
		return targetConfig;
	}

	public void setTargetConfig(String targetConfig) {
		this.targetConfig = targetConfig;
	}

	public String getTargetSwitch() {
		return targetSwitch;
	}

	public void setTargetSwitch(String targetSwitch) {
		this.targetSwitch = targetSwitch;
	}

	public CacheType getType() {
		return type;
	}

	public void setType(CacheType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
