/*
 * Picks the ClusterClient for a ClusterSetting. A local setting gets a LocalClusterClient that
 * reads this process's monitor. Any other setting gets a DefaultClusterClient that polls the
 * configured address with its token.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.api.ClusterClientFactory;

public class DefaultClusterClientFactory
    implements ClusterClientFactory
{
    public ClusterClient newClusterClient(ClusterSetting clusterSetting)
    {
        ClusterClient clusterClient= null;
        if(isLocalSetting(clusterSetting))
        {
            clusterClient = new LocalClusterClient();
        }else{
            DefaultClusterClient defaultClusterClient = new DefaultClusterClient();
            defaultClusterClient.setClusterAddress(clusterSetting.address,clusterSetting.token);
            clusterClient = defaultClusterClient;
        }
        return clusterClient;
    }

    //仅当单机运行或者使用本地集群的时候，配置为true
    //在集群的情形下,如果指定的集群地址就在本机,则是.
    private boolean isLocalSetting(ClusterSetting clusterSetting){
        // A null useLocalCluster counts as false, and then the address alone decides.
        if(Boolean.TRUE.equals(clusterSetting.useLocalCluster))
            return true;
        return ClusterClientUtils.isLocalCluster(clusterSetting.address);
    }
}
