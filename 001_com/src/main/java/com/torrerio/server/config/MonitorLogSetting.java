/*
 * Serializable log-monitoring setting with a switch that is off by default and a level string that
 * defaults to ERROR.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 日志监控配置
 *
 */
public class MonitorLogSetting implements Serializable {
	private static final long serialVersionUID = 4408969190228252223L;
	
	public boolean enabled = false;
	public String logLevel = "ERROR";

	public MonitorLogSetting() {

	}

	/**
	 * A null setting keeps both defaults, false and ERROR.
	 */
	public MonitorLogSetting(MonitorLogSetting setting) {
		if (setting != null) {
			this.enabled = setting.enabled;
			this.logLevel = setting.logLevel;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so null needs no separate check.
		if (obj instanceof MonitorLogSetting) {
			MonitorLogSetting other = (MonitorLogSetting)obj;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.enabled, other.enabled);
			builder.append(this.logLevel, other.logLevel);
			return builder.isEquals();
		}
		return false;
	}

	/**
	 * Overrides Object.hashCode without the annotation; it hashes the flag and level from seeds
	 * 5421 and 5423.
	 */
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(5421, 5423);
		builder.append(this.enabled);
		builder.append(this.logLevel);
		return builder.toHashCode();
	}
}
