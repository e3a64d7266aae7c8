/*
 * Reads and updates the cluster service configuration, and reads and updates cluster member info.
 */
package com.torrerio.server.config;

import java.util.List;

public interface ClusterServiceManager {

	ClusterServiceConfig getClusterServiceConfig();

	public void updateClusterServiceConfig(ClusterServiceConfig config);

	public void updateClusterMemberInfo(ClusterMemberInfo clusterMemberInfo);

	public List<ClusterMemberInfo> getClusterMemberInfo();
}
