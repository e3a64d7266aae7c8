/*
 * Result of comparing two InstancesSetting values: name arrays of what was added, removed or
 * updated for instances, components, providers and interfaces, plus a same flag. Every array
 * starts empty, so a category that is never filled reads as no change.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.ArrayUtils;

public class InstancesSettingDifference {
	public String[] removedInstanceNames = ArrayUtils.EMPTY_STRING_ARRAY;
	public String[] updatedInstanceNames = ArrayUtils.EMPTY_STRING_ARRAY;
	public InstanceNameCollection addedInstanceNames = new InstanceNameCollection();
	public String[] updatedProviderNames = ArrayUtils.EMPTY_STRING_ARRAY;
	public String[] removedProviderNames = ArrayUtils.EMPTY_STRING_ARRAY;
	public String[] addedComponentNames = ArrayUtils.EMPTY_STRING_ARRAY;
	public String[] updatedComponentNames = ArrayUtils.EMPTY_STRING_ARRAY;
	public String[] removedComponentNames = ArrayUtils.EMPTY_STRING_ARRAY;
	/**
	 * 修改的服务接口名称列表。
	 */
	public String[] updatedInterfaceNames = ArrayUtils.EMPTY_STRING_ARRAY;
	/**
	 * 移除的服务接口名称列表。
	 */
	public String[] removedInterfaceNames = ArrayUtils.EMPTY_STRING_ARRAY;
	private boolean same;

	public InstancesSettingDifference() {
	}

	/**
	 * Used when there is no earlier setting: every instance and component of other counts as
	 * added, and nothing counts as removed or updated.
	 */
	public InstancesSettingDifference(InstancesSetting other) {
		this.addedInstanceNames.addAll(other.instanceNames);
		this.addedComponentNames = other.componentSettings.names();
		this.same = false;
	}

	public boolean same() {
		return this.same;
	}

	public InstancesSettingDifference same(boolean same) {
		this.same = same;
		return this;
	}

	/**
	 * A null instances gives the all-added result; other must be non-null in both branches,
	 * because both read its fields.
	 */
	public static InstancesSettingDifference diff(InstancesSetting instances, InstancesSetting other) {
		if (instances == null)
			return new InstancesSettingDifference(other);
		return instances.diff(other);
	}
}
