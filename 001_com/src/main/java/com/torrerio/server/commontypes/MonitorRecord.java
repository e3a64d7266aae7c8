/*
 * One sampled point of resource use: a time with CPU and memory ratios, serializable and compared
 * by value.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MonitorRecord implements Serializable {

    private static final long serialVersionUID = -153141168142664848L;
    
    public long time;
    // cpu资源利用率
    public double cpuRatio;
    // 内存资源利用率
    public double memoryRatio; 
       
    @Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof MonitorRecord)) {
			return false;
		}
		MonitorRecord record = (MonitorRecord) obj;
		// EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
		// -0.0 differ; the hash below uses the same bits.
		return new EqualsBuilder().append(this.time, record.time).append(this.cpuRatio, record.cpuRatio).append(this.memoryRatio, record.memoryRatio).isEquals();
				
	}

	@Override
	public int hashCode() {
		// Both constants are odd, as HashCodeBuilder requires; the same three fields as equals are
		// hashed.
		HashCodeBuilder builder = new HashCodeBuilder(11115, 11117);
		builder.append(this.time);
		builder.append(this.cpuRatio);
		builder.append(this.memoryRatio);
		return builder.toHashCode();
	} 
}
