/*
 * ClusterClient for local mode that reads services and controversial information straight from the
 * process's MonitorFactory instance, with no polling, caching or expiry.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

/* 本地集群模式下的客户端类实现 */
public class LocalClusterClient
    implements ClusterClient
{
    private ClusterClientUtils clientUtils = new ClusterClientUtils();

    @Override
    public List<ServiceInfo> getServiceInfos()
    {
        return MonitorFactory.getInstance().getServiceInfos(true);
    }

    @Override
    public List<ServiceInfo> filterServiceInfos(List<ServiceInfo> serviceInfos, String serverID, String key)
    {
        // Controversial data is read from the monitor on each call, and ClusterClientUtils does
        // the filtering in the same way as in DefaultClusterClient.
        List<ControversialInfo> controversialInfos = MonitorFactory.getInstance().getControversialInfos();
        return clientUtils.filterServiceInfos(serviceInfos, controversialInfos, serverID, key);
    }
}
