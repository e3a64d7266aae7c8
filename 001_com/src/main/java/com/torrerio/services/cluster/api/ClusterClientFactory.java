/*
 * Contract for building a ClusterClient from a ClusterSetting.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.server.config.ClusterSetting;

public interface ClusterClientFactory {
	ClusterClient newClusterClient(ClusterSetting setting);
}
