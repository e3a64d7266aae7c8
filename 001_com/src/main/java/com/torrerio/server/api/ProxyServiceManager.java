/*
 * Keeps reverse-proxy services, which are added and updated as plain strings, removed by name, and
 * listed back as ProxyServiceInfo.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ProxyServiceInfo;

import java.util.List;

/**
 * 反向代理的服务接口
 * 
 */
public interface ProxyServiceManager {
    public abstract void addProxyService(String service);
    
    public abstract void updateProxyService(String oldSerivce, String newService);
    
    public abstract void removeProxyService(String serviceName);
    
    public abstract List<ProxyServiceInfo> getProxyServices();
}
