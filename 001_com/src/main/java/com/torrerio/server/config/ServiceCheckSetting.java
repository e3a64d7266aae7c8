/*
 * Holds two interval strings for service health checks, one for single checks and one for batch
 * checks, with a copy constructor and value-based equals and hashCode over both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 服务健康检测周期配置信息
 * 
 */
public class ServiceCheckSetting {

	/**
	 * 服务单体检测周期
	 */
	public String singleCheckInterval;

	/**
	 * 服务集群批量检测周期
	 */
	public String batchCheckInterval;

	public ServiceCheckSetting() {
		
	}
	
	/**
	 * A null source is allowed and leaves both intervals null, the same as the no-argument
	 * constructor.
	 */
	public ServiceCheckSetting(ServiceCheckSetting other) {
		if (other != null) {
			this.singleCheckInterval = other.singleCheckInterval;
			this.batchCheckInterval = other.batchCheckInterval;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// instanceof is used, so a subclass instance can compare equal when its two intervals
		// match.
		if (!(o instanceof ServiceCheckSetting)) {
			return false;			
		}
		ServiceCheckSetting compared = (ServiceCheckSetting) o;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.singleCheckInterval, compared.singleCheckInterval);
		builder.append(this.batchCheckInterval, compared.batchCheckInterval);
		return builder.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal settings always get equal hash
		// codes.
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);
		builder.append(this.singleCheckInterval);
		builder.append(this.batchCheckInterval);
		return builder.toHashCode();
	}
}
