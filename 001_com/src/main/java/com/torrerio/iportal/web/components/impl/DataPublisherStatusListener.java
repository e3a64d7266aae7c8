/*
 * Receives callbacks when creating a provider from a setting succeeds or fails.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.server.config.ProviderSetting;

/**
 * 数据发布状态监听器
 */
public interface DataPublisherStatusListener {
	public void providerCreated(ProviderSetting providerSetting, Object object);
	
	public void createProviderFailed(ProviderSetting providerSetting);
}
