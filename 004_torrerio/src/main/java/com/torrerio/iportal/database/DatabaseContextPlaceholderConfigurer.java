/*
 * Resolves Spring placeholders from a static staging set of properties merged with the ones Spring
 * passes in, then empties the staging set. The set is static, so every instance shares it.
 * setLocalProperties works only while the set is empty.
 */
package com.torrerio.iportal.database;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 将暂存的配置项与传入的配置项合并后进行占位符解析，解析完成后清空暂存的配置项。
 * setLocalProperties只能在暂存配置项为空时调用
 */
@Deprecated
@SuppressWarnings("deprecation")
public class DatabaseContextPlaceholderConfigurer extends PropertyPlaceholderConfigurer {
	/**
	 * 暂存的配置项
	 */
	private static Properties localProperties = new Properties();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess, Properties properties)
			throws BeansException {
		try {
			// An incoming value overrides a staged one with the same key. The finally block clears
			// the staging set even if processing fails.
			localProperties.putAll(properties);
			super.processProperties(beanFactoryToProcess, localProperties);
		} finally {
			dispose();
		}
	}

	public static void setLocalProperties(Properties localProperties) {
		// Refuses to replace the staging set while staged entries are still pending.
		if (DatabaseContextPlaceholderConfigurer.localProperties.size() > 0) {
			throw new IllegalStateException();
		}
		DatabaseContextPlaceholderConfigurer.localProperties = localProperties;
	}

	public static void dispose() {
		localProperties.clear();
	}
}
