package com.torrerio.server.config;

/**
 * 全局配置加载接口
 */
public interface ServerConfigLoader {

	/**
	 * 加载全局配置项
	 *
	 * @param config 配置来源类的对象
	 */
	void load(Config config);

	/**
	 * 更新全局配置项
	 *
	 * @param config 配置来源类的对象
	 */
	void update(Config config);
}
