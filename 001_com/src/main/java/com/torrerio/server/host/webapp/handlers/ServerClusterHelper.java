/*
 * Declares what a cluster helper exposes: service infos across the cluster, a ClusterClient,
 * preparation from a ClusterSetting, an update given the previous Config, and teardown through
 * destory.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.Config;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

public interface ServerClusterHelper {
    List<ServiceInfo> getClusterServiceInfos();

    void destory();

    void update(Config oldConfig);

    void prepareFromIndexClusterService(ClusterSetting clusterSetting);

    ClusterClient getClusterClient();
}
