/*
 * Stands in for a null InstancesSetting during merging: its single instance answers merge by
 * returning a clone of the other setting, so merging with it copies that setting.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.InstancesSetting;

/**
 * 不可见类，用于合并InstanceSetting时，如果其中一个为null，则会用该类的唯一对象的merge方法来替换null. 这样做可以保证merge完全执行各个子对象的merge.
 * 
 * 
 */
class NullInstancesSettingForMerge extends InstancesSetting {

	private static final long serialVersionUID = 67735132354345792L;

	private NullInstancesSettingForMerge() {

	}

	final static NullInstancesSettingForMerge INSTANCE = new NullInstancesSettingForMerge();

	@Override
	public InstancesSetting merge(InstancesSetting other) {
		return other.clone();
	}
}
