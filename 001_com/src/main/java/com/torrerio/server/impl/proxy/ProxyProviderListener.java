package com.torrerio.server.impl.proxy;

import com.torrerio.server.config.ProviderSetting;

/**
 * Notified when a provider setting is published, removed or changed, so the proxy service list and
 * reporters follow it.
 */
public interface ProxyProviderListener {

    /**
     * 添加服务发布
     *
     * @param providerSetting
     */
    void addProviderSetting(ProviderSetting providerSetting);

    /**
     * 移除发布的服务
     *
     * @param providerSetting
     */
    void removeProviderSetting(ProviderSetting providerSetting);

    /**
     * 更新服务信息
     *
     * @param oldProviderSetting
     * @param newProviderSetting
     */
    void updateProviderSetting(ProviderSetting oldProviderSetting, ProviderSetting newProviderSetting);

}
