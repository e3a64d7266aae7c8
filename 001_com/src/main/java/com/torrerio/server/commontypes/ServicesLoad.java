/*
 * Holds a load sample: the sampling interval, past access counts, the current count and an average
 * time, with value-based equals and hashCode over those four fields and a reflection-based
 * toString.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 服务承载的负载情况
 */
public class ServicesLoad implements Serializable {

	private static final long serialVersionUID = 1738055571939422319L;

	public int interval;

	public int[] historicalAccessCounts;
	public int currentCount;
	public long averageTime;

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The direct superclass is Object, so the first test is always true and Object's identity
		// equals is never consulted; super.equals would matter only if the class extended
		// something else.
		return ServicesLoad.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof ServicesLoad)) {
			return false;
		}
		ServicesLoad that = (ServicesLoad) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// The count arrays are compared element by element, not by reference.
		builder.append(this.historicalAccessCounts, that.historicalAccessCounts);
		builder.append(this.interval, that.interval);
		builder.append(this.currentCount, that.currentCount);
		builder.append(this.averageTime, that.averageTime);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equalTo compares, so equal samples hash alike.
		HashCodeBuilder builder = new HashCodeBuilder(1305101457, 1305101459);
		builder.append(historicalAccessCounts);
		builder.append(interval);
		builder.append(currentCount);
		builder.append(averageTime);
		return builder.toHashCode();
	}
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
