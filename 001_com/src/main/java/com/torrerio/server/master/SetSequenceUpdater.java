/*
 * An updater that overwrites the sequence of the given setting in place with a fresh value from
 * Sequence.newInstance.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.Sequence;

public class SetSequenceUpdater implements InstancesSettingUpdater {
	@Override
	public void update(InstancesSetting instancesSetting) {
		instancesSetting.sequence = Sequence.newInstance();
	}
}
