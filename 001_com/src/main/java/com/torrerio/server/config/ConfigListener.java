package com.torrerio.server.config;

/**
 * <p>
 * Title: 配置信息监听器
 * </p>
 * 
 * <p>
 * Description: 配置信息监听器，若需要对配置信息的改变进行监听，实现此接口和用
 * {@link com.torrerio.server.config.Config#addListener(ConfigListener)}接口注册此监听器
 * 
 */
public interface ConfigListener {

	/**
	 * 异步回调事件，当配置信息被修改时，此回调被触发
	 * 
	 * @param config
	 *            被改变的配置信息对象
	 */
	void handleChange(Config config);
}
