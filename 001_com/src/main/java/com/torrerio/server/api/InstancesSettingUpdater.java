/*
 * A single-method callback that applies an updated InstancesSetting.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstancesSetting;

public interface InstancesSettingUpdater {
	/**
	 * 更新一个InstancesSetting
	 * @param instancesSetting
	 */
	void update(InstancesSetting instancesSetting);
}
