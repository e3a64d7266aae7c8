/*
 * Declares server management operations: reading the configuration and server implementation,
 * listing and restarting service instances, getting providers and components as string-keyed maps,
 * setting a service's status for one instance, and reading cluster deploy task records.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;

import java.util.List;
import java.util.Map;

public interface ServerManager {
    com.torrerio.server.config.Config getConfig();

    List<InstanceInfo> listServiceInstanceInfos();

    void restartAllServiceInstances();

    Map<String, Object> getAllProviders();
    Map<String, Object> getAllComponents();

    ServerImpl getServerImpl();

    boolean updateServiceStatus(Object serviceInfo, String instanceId, boolean enable);

    List<ClusterDeployTaskInfo> getDeployInfos();
    ClusterDeployTaskInfo getDeployInfo(String jobId);
}
