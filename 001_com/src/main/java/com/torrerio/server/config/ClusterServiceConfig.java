/*
 * Configures the cluster service with an interval, a balancer name, an enabled flag, a list of
 * reporters and a list of filter settings. The two copying paths differ. The copy constructor
 * builds new ReporterSetting objects and keeps null lists null. copy() shares the ReporterSetting
 * instances in a new list and always returns a non-null filterSettings. equals and hashCode both
 * cover all five fields.
 */
package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ClusterServiceConfig {
	/**
	 * The interval defaults to 5*1000, which is 5000.
	 */
	public long interval = 5*1000;
	public String balancer;
	public boolean enabled;
	public List<ReporterSetting> reporters;
	/**
	 * The list starts empty rather than null, and copy() relies on this when it adds filters to a
	 * fresh instance.
	 */
	public List<ClusterServiceFilterSetting> filterSettings = new ArrayList<ClusterServiceFilterSetting>();

	public ClusterServiceConfig() {
	}

	public ClusterServiceConfig(ClusterServiceConfig config) {
		if (config == null) {
			throw new IllegalArgumentException();
		}
		this.interval = config.interval;
		this.balancer = config.balancer;
		this.enabled = config.enabled;
		if (config.reporters != null) {
			// Using a LinkedList here and an ArrayList in copy() does not affect equals, because
			// List.equals compares only the elements in order.
			this.reporters = new LinkedList<ReporterSetting>();
			for (ReporterSetting reporter : config.reporters) {
				// Null reporters are skipped. If the source holds any, the copy is shorter and
				// does not compare equal to the source.
				if (reporter != null) {
					this.reporters.add(new ReporterSetting(reporter));
				}
			}
		} else {
			this.reporters = null;
		}
		if (config.filterSettings != null) {
			this.filterSettings = new ArrayList<ClusterServiceFilterSetting>();
			for (ClusterServiceFilterSetting filterSetting : config.filterSettings) {
				if (filterSetting != null) {
					this.filterSettings.add(new ClusterServiceFilterSetting(filterSetting));
				}
			}
		} else {
			this.filterSettings = null;
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1304091431, 1304091433);
		hashCodeBuilder.append(this.interval);
		hashCodeBuilder.append(this.balancer);
		hashCodeBuilder.append(this.enabled);
		hashCodeBuilder.append(this.reporters);
		hashCodeBuilder.append(this.filterSettings);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || equalsSuper(obj) && equalsFields(obj);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}

	public ClusterServiceConfig copy() {
		ClusterServiceConfig clusterConfig = new ClusterServiceConfig();
		clusterConfig.interval = this.interval;
		clusterConfig.balancer = this.balancer;
		clusterConfig.enabled = this.enabled;
		if (this.reporters != null) {
			// This copy is shallow: the new list holds the same ReporterSetting objects as this
			// one.
			clusterConfig.reporters = new ArrayList<ReporterSetting>(this.reporters);
		}
		if (this.filterSettings != null) {
			// Unlike the copy constructor, this loop does not skip nulls. A null entry reaches the
			// ClusterServiceFilterSetting copy constructor, which throws IllegalArgumentException.
			for (ClusterServiceFilterSetting filterSetting : this.filterSettings) {
				clusterConfig.filterSettings.add(new ClusterServiceFilterSetting(filterSetting));
			}
		}
		return clusterConfig;
	}

	private boolean equalsSuper(Object obj) {
		// The superclass is Object, so this always returns true and equalsFields alone decides
		// equality.
		return ClusterServiceConfig.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalsFields(Object obj) {
		if (!(obj instanceof ClusterServiceConfig)) {
			return false;
		}
		ClusterServiceConfig other = (ClusterServiceConfig) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.interval, other.interval);
		builder.append(this.balancer, other.balancer);
		builder.append(this.enabled, other.enabled);
		// Both lists are compared with List.equals, so element equality rests on
		// ReporterSetting.equals and ClusterServiceFilterSetting.equals.
		builder.append(this.reporters, other.reporters);
		builder.append(this.filterSettings, other.filterSettings);
		return builder.isEquals();
	}

}
