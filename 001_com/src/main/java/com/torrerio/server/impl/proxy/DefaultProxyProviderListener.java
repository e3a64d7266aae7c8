/*
 * Reacts to services being added, removed or changed. It turns each provider setting into a
 * service root URL, updates the current server's proxy service list, and then refreshes the node
 * reporter. The order matters because the reporter rebuilds its tasks from that list, so the list
 * must change first. Nothing happens when the setting has neither an OGC nor a REST config, when
 * the URL is blank, or when there is no current server with a proxy service manager.
 */
package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.spi.OGCProviderSetting;
import com.torrerio.services.components.spi.RestProviderSetting;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认服务列表改变监听
 */
public class DefaultProxyProviderListener implements ProxyProviderListener {

    @Override
    public void addProviderSetting(ProviderSetting providerSetting) {
        String serviceURL = getServiceRootUrl(providerSetting);
        if (StringUtils.isNotBlank(serviceURL) && isProxyAvailable()) {
            //先切换服务，后变更定时器地址
            currentServer().getProxyServiceManager().addProxyService(serviceURL);
            currentServer().getProxyNodeReporterManager().refreshProxyNodeReporter();
        }
    }

    @Override
    public void removeProviderSetting(ProviderSetting providerSetting) {
        String serviceURL = getServiceRootUrl(providerSetting);
        if (StringUtils.isNotBlank(serviceURL) && isProxyAvailable()) {
            //先移除地址，后关闭定时器上报任务
            currentServer().getProxyServiceManager().removeProxyService(serviceURL);
            currentServer().getProxyNodeReporterManager().refreshProxyNodeReporter();
        }
    }

    @Override
    public void updateProviderSetting(ProviderSetting oldProviderSetting, ProviderSetting newProviderSetting) {
        String oldServiceURL = getServiceRootUrl(oldProviderSetting);
        String newServiceURL = getServiceRootUrl(newProviderSetting);
        // Acts only when the new URL is non-blank and differs from the old one, so re-saving a
        // setting with the same URL triggers no refresh.
        if (StringUtils.isNotBlank(newServiceURL) && !newServiceURL.equals(oldServiceURL) && isProxyAvailable()) {
            //先更新后重置定时器地址
            currentServer().getProxyServiceManager().updateProxyService(oldServiceURL, newServiceURL);
            currentServer().getProxyNodeReporterManager().refreshProxyNodeReporter();
        }
    }

    /**
     * The server is looked up on every call rather than stored, so the listener always follows
     * whichever server is current.
     */
    private Server currentServer() {
        return ServerContainer.getCurrent();
    }

    /**
     * 判断当前Server及其代理服务管理是否可用
     *
     * @return
     */
    private boolean isProxyAvailable() {
        return currentServer() != null && currentServer().getProxyServiceManager() != null;
    }

    /**
     * 获取服务的根节点地址
     * @param providerSetting
     * @return
     */
    private String getServiceRootUrl(ProviderSetting providerSetting) {
        // providerSetting itself must not be null. A missing config or any other config type
        // yields null, which every caller treats as a no-op.
        if (providerSetting.config == null) {
            return null;
        }
        if (providerSetting.config instanceof OGCProviderSetting) {
            return ((OGCProviderSetting) providerSetting.config).getServiceRootURL();
        }
        if (providerSetting.config instanceof RestProviderSetting) {
            return ((RestProviderSetting) providerSetting.config).getRestServiceRootURL();
        }
        return null;
    }
}
