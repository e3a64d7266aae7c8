/*
 * Owns at most one cluster client, built from the cluster setting of a server Config, and lists
 * the service infos it reports for this server. Each update replaces the client and disposes the
 * previous one.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.Config;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.client.DefaultClusterClientFactory;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DefaultServerClusterHelper implements ServerClusterHelper {
    private ClusterClient clusterClient;

    public List<ServiceInfo> getClusterServiceInfos() {
        // Both a missing client and a client that returns null produce an empty list.
        List<ServiceInfo> serviceInfos = this.clusterClient == null ? null : this.clusterClient.getServiceInfos();
        if (serviceInfos != null) {
            // Keeps only the entries matching this server's sign from Tool.getServerSign().
            List<ServiceInfo> filtered = this.clusterClient.filterServiceInfos(serviceInfos, com.torrerio.services.util.Tool.getServerSign(), null);
            // Returns a new ArrayList holding the filtered entries.
            List<ServiceInfo> result = new ArrayList<ServiceInfo>();
            result.addAll(filtered);
            return result;
        }
        return new LinkedList<ServiceInfo>();
    }

    public void prepareFromIndexClusterService(ClusterSetting clusterSetting) {
        // 执行完毕后将关闭已存在的 cluster client
        ClusterClient toClose = clusterClient;

        // 准备新的 cluster client
        this.clusterClient = null;
        // A client is built only when the setting is enabled and has an address; otherwise the
        // field stays null. The old client is disposed afterwards, and only if it is Disposable.
        if (clusterSetting != null && clusterSetting.enabled && clusterSetting.address != null) {
            this.clusterClient = new DefaultClusterClientFactory().newClusterClient(clusterSetting);
        }

        // 关闭已存在的 cluster client
        if (toClose instanceof Disposable) {
            ((Disposable) toClose).dispose();
        }
    }

    public void destory() {
        // The field is cleared before disposal, so getClusterClient no longer returns the client
        // being disposed.
        ClusterClient toClose = this.clusterClient;
        clusterClient = null;
        if (toClose instanceof Disposable) {
            ((Disposable)toClose).dispose();
        }
    }

    @Override
    public void update(com.torrerio.server.config.Config config) {
        // config must not be null; a null cluster setting removes the current client.
        this.prepareFromIndexClusterService(config.getClusterSetting());
    }

    @Override
    public ClusterClient getClusterClient() {
        return clusterClient;
    }
}
