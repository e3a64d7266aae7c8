/*
 * Holds one thread's id, name, last operation and update time in milliseconds, as the per-thread
 * record kept by ThreadInfos. Equality and hashing cover all four fields, so two snapshots of the
 * same thread taken at different times are not equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ThreadRunningInfo implements Serializable{
	
	private static final long serialVersionUID = 2510063403041432982L;
	
	public long threadId;
	
	public String threadName;
	
	public String operation;
	
	public long updateTime;
	
	public  ThreadRunningInfo(){}
	
	/**
	 * Copies the four fields into a separate record, giving a snapshot that later updates through
	 * ThreadInfos do not change.
	 */
	public  ThreadRunningInfo(ThreadRunningInfo info){
		this.threadId=info.threadId;
		this.threadName=info.threadName;
		this.operation=info.operation;
		this.updateTime=info.updateTime;
		
	}

	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this check always returns true and equality rests on
		// equalTo alone.
		if (ThreadRunningInfo.class.getSuperclass().equals(Object.class)) {
			return true;
		}
		return super.equals(obj);
	}

	@SuppressWarnings("javadoc")
	private boolean equalTo(Object objToEqual) {
		if (!(objToEqual instanceof ThreadRunningInfo)) {
			return false;
		}
		ThreadRunningInfo castObj = (ThreadRunningInfo) objToEqual;
		EqualsBuilder equals = new EqualsBuilder();
		equals.append(this.threadId, castObj.threadId);
		equals.append(this.threadName, castObj.threadName);
		equals.append(this.operation, castObj.operation);
		equals.append(this.updateTime, castObj.updateTime);
		return equals.isEquals();
	}

	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(1312241649, 1312241651);
		hashCode.append(this.threadId);
		hashCode.append(this.threadName);
		hashCode.append(this.operation);
		hashCode.append(this.updateTime);
		return hashCode.toHashCode();
	}

}
