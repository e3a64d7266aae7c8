/*
 * Operations that update, refresh and remove proxy node reporting, keyed by node info or node id.
 */
package com.torrerio.server.config;

public interface ProxyNodeReporterManager {


    void updateProxyNodeInfo(ProxyNodeInfo proxyNodeInfo);

    void refreshProxyNodeReporter();

    void removeProxyNodeInfo(String proxyNodeId);
}
