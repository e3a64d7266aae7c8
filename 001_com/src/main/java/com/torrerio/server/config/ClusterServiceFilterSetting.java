/*
 * Identifies one cluster service filter by its name, component name, interface name and filter
 * type. equals and hashCode both use these four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ClusterServiceFilterSetting {

	public String name;
	public String componentName;
	public String interfaceName;
	public String filterType;

	public ClusterServiceFilterSetting() {
	}

	public ClusterServiceFilterSetting(ClusterServiceFilterSetting filterSetting) {
		if (filterSetting == null) {
			// A null source throws IllegalArgumentException.
			throw new IllegalArgumentException();
		}
		this.name = filterSetting.name;
		this.componentName = filterSetting.componentName;
		this.filterType = filterSetting.filterType;
		this.interfaceName = filterSetting.interfaceName;
	}

	@Override
	public int hashCode() {
		// The hash uses HashCodeBuilder's default seeds and the same four fields that equals
		// compares.
		return new HashCodeBuilder().append(this.name).append(this.componentName).append(this.interfaceName)
				.append(this.filterType).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact-class check means a subclass instance never equals a
		// ClusterServiceFilterSetting, even when all four fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ClusterServiceFilterSetting setting = (ClusterServiceFilterSetting) obj;
		return new EqualsBuilder().append(this.name, setting.name).append(this.componentName, setting.componentName)
				.append(this.interfaceName, setting.interfaceName).append(this.filterType, setting.filterType).build();
	}
}
