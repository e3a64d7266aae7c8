/*
 * Query for one node's usage history between a start and end time, with contentType choosing the
 * chart series. Equality and hashing are by value over all four fields, so equal queries can serve
 * as the same key.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MonitorRecordQueryParameter {
	
	/**
	 * 节点id
	 */
	public String nodeId;
	
	/**
	 * 开始时间
	 */
	public long startTime;

	/**
	 * 结束时间
	 */
	public long endTime;

	/**
	 * 查询图表类型：CPU，Memory
	 */
	public String contentType;

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof MonitorRecordQueryParameter)) {
			return false;
		}
		MonitorRecordQueryParameter parameter = (MonitorRecordQueryParameter) obj;
		// Compares the same four fields the hash below uses, in the same order.
		return new EqualsBuilder().append(this.nodeId, parameter.nodeId) 
				.append(this.startTime, parameter.startTime).append(this.endTime, parameter.endTime).append(this.contentType, parameter.contentType).isEquals();
	}

	@Override
	public int hashCode() {
		// Both constants are odd, as HashCodeBuilder requires.
		HashCodeBuilder builder = new HashCodeBuilder(12115, 12117);
		builder.append(this.nodeId);
		builder.append(this.startTime);
		builder.append(this.endTime);
		builder.append(this.contentType);
		return builder.toHashCode();
	}
}
