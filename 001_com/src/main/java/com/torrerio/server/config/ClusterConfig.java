/*
 * Read-only view of the cluster's configuration: service config, cluster setting, controllable
 * setting, current and default filter type infos, reporter settings, the service token and the
 * member list.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * @ExcludeFromDocument
 */
public interface ClusterConfig {
	
	ClusterServiceConfig getClusterServiceConfig();
	
	ClusterSetting getClusterSetting();
	
	ClusterControllableSetting getClusterControllableSetting();
	
	List<ClusterServiceFilterTypeInfo> getClusterServiceFilterTypeInfos();
	
	List<ClusterServiceFilterTypeInfo> getDefaultClusterServiceFilterTypeInfos();

	List<ReporterSetting> getRepoterSettings();
	
	String getServiceToken();
	
	List<ClusterMemberInfo> getClusterMemberInfos();
	
}
