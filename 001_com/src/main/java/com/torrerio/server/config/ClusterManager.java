/*
 * Returns the current cluster setting and applies a new one against a server configuration.
 */
package com.torrerio.server.config;

public interface ClusterManager {

	ClusterSetting getSetting();

	void update(ServerConfiguration configuration, ClusterSetting clusterSetting);
}
