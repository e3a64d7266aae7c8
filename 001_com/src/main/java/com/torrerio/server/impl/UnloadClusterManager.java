/*
 * Cluster manager whose stored setting is always marked UNLOAD. It starts disabled, update copies
 * the given setting but forces the UNLOAD status, and getSetting hands out a copy.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ClusterManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ServerConfiguration;

class UnloadClusterManager implements ClusterManager {

	private ClusterSetting setting = new ClusterSetting();

	public UnloadClusterManager() {
		setting.status = ClusterSetting.Status.UNLOAD;
		setting.enabled = false;
	}

	@Override
	public ClusterSetting getSetting() {
		return setting.copy();
	}

	@Override
	public void update(ServerConfiguration config, ClusterSetting settings) {
		this.setting = settings.copy();
		this.setting.status = ClusterSetting.Status.UNLOAD;
	}
}
