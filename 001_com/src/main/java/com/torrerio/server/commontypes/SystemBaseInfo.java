/*
 * Summarizes a machine's hardware by core count, CPU frequency and memory size, and treats two
 * summaries as equal when all three numbers match.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SystemBaseInfo implements Serializable {

	private static final long serialVersionUID = -4795649761877905029L;
	public int cpuTotalCores;
	public long cpuFrequency;
	public long memorySize;
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Accepts subclasses too, comparing only these three fields.
		if(!(obj instanceof SystemBaseInfo)){
			return false;
		}
		SystemBaseInfo that=(SystemBaseInfo) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.cpuTotalCores, that.cpuTotalCores);
		builder.append(this.memorySize, that.memorySize);
		builder.append(this.cpuFrequency, that.cpuFrequency);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(115, 117);
		// Hashes the same three fields that equals compares, so equal summaries hash alike.
		builder.append(cpuTotalCores);
		builder.append(cpuFrequency);
		builder.append(memorySize);
		return builder.toHashCode();
	}
}
