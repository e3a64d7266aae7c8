/*
 * Keeps reverse-proxy node info. Nodes are added and updated as ProxyNodeInfo but removed and
 * looked up by name, checking can be started, and the manager can be disposed.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ProxyNodeInfo;

import java.util.List;

/**
 * 反向代理的节点接口
 * 
 *
 */
public interface ProxyNodeManager {
    
    public abstract void addProxyNode(ProxyNodeInfo node);
    
    public abstract void updateProxyNode(ProxyNodeInfo node);
    
    public abstract void removeProxyNode(String nodeName);
    
    public abstract List<ProxyNodeInfo> getProxyNodes();
    
    public abstract ProxyNodeInfo getProxyNode(String nodeName);
    
    public abstract void startCheckProxyNode();
    
    public abstract void dispose();
}
