/*
 * Holds the proxied service root URLs in an ArrayList and turns backslashes into forward slashes
 * on add, remove and update. Duplicates are rejected using ProxyServiceInfo's equals, while
 * removal matches on the servicesURL string. getProxyServices hands out the list itself, which the
 * reporter iterates when it regroups addresses.
 */
package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.ProxyServiceManager;
import com.torrerio.server.config.ProxyServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DefaultProxyServiceManager implements ProxyServiceManager {

    List<ProxyServiceInfo> services = new ArrayList<ProxyServiceInfo>();

    /**
     * 新增代理服务,有去重的判断
     *
     * @param serviceAddress
     */
    @Override
    public void addProxyService(String serviceAddress) {
        if (StringUtils.isNotBlank(serviceAddress)) {
            ProxyServiceInfo pi = new ProxyServiceInfo();
            pi.servicesURL = normalizeUrl(serviceAddress);
            if (!services.contains(pi)) {
                services.add(pi);
            }
        }
    }

    /**
     * 删除旧的，添加新的
     *
     * @param oldServiceURL
     * @param newServiceURL
     */
    @Override
    public void updateProxyService(String oldServiceURL, String newServiceURL) {
        if (StringUtils.isNotBlank(oldServiceURL)) {
            this.removeProxyService(normalizeUrl(oldServiceURL));
            // Runs only when the old URL is non-blank; the old entry is removed before the new one
            // is added.
            this.addProxyService(normalizeUrl(newServiceURL));
        }
    }

    /**
     * 移除代理服务
     *
     * @param serviceURL
     */
    @Override
    public void removeProxyService(String serviceURL) {
        if (StringUtils.isNotBlank(serviceURL)) {
            String normalizeUrl = normalizeUrl(serviceURL);
            ProxyServiceInfo res = null;
            for (ProxyServiceInfo service : services) {
                // Compares the normalized string and removes only the first match.
                if (normalizeUrl.equals(service.servicesURL)) {
                    res = service;
                    break;
                }
            }
            if (res != null) {
                services.remove(res);
            }

        }
    }

    /**
     * 获取代理服务列表
     *
     * @return
     */
    @Override
    public List<ProxyServiceInfo> getProxyServices() {
        // Returns the same list object rather than a copy, so callers see, and can change, this
        // manager's state.
        return services;
    }

    private String normalizeUrl(String servicesURL) {
        return servicesURL.replaceAll("\\\\", "/");
    }
}
