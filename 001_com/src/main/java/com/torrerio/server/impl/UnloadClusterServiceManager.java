/*
 * Cluster service manager that does nothing: both getters return null rather than an empty config
 * or list, and both update methods ignore their argument.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceManager;

import java.util.List;

class UnloadClusterServiceManager implements ClusterServiceManager {

    @Override
    public ClusterServiceConfig getClusterServiceConfig() {
        return null;
    }

    @Override
    public void updateClusterServiceConfig(ClusterServiceConfig config) {

    }

    @Override
    public void updateClusterMemberInfo(ClusterMemberInfo member) {

    }

    @Override
    public List<ClusterMemberInfo> getClusterMemberInfo() {
        return null;
    }
}
