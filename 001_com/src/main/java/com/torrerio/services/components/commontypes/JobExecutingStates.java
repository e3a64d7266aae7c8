/*
 * Holds a snapshot of several job states plus the time it was taken. It can be serialized and
 * deep-copied through its copy constructor. Equality and hash code both rest on updateTime and,
 * when present, the jobStates array compared element by element.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class JobExecutingStates implements Serializable {
	private static final long serialVersionUID = -7962802977437283331L;
	
	public JobExecutingState[] jobStates;
	public long updateTime; 
	
	public JobExecutingStates(){
		
	}
	
	/**
	 * Builds a new array and copies each element through its own copy constructor, so the copy
	 * shares no state objects with src. A null src throws NullPointerException, and a null array
	 * stays null.
	 */
	public JobExecutingStates(JobExecutingStates src){
		if(src.jobStates != null){
			this.jobStates = new JobExecutingState[src.jobStates.length];
			for(int i = 0; i < this.jobStates.length; i++){
				this.jobStates[i] = new JobExecutingState(src.jobStates[i]);
			}
		}
		this.updateTime = src.updateTime;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {

		// The superclass is Object, so this always yields true and equality rests on equalTo
		// alone.
		return JobExecutingStates.class.getSuperclass().equals(Object.class) ? true : super.equals(obj);
	}

	@SuppressWarnings("unused")
	private boolean equalTo(Object objToEqual) {
		JobExecutingStates o = null;
		if (!(objToEqual instanceof JobExecutingStates)) {
			return false;
		}
		
		o = (JobExecutingStates) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.updateTime, o.updateTime);
		// jobStates is compared when either side's array is non-null, element by element.
		// updateTime is always compared.
		if (this.jobStates != null || o.jobStates != null) {
			builder.append(this.jobStates, o.jobStates);
		}
		
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		
		HashCodeBuilder builder = new HashCodeBuilder(1312241645, 1312241647);
		builder.append(this.updateTime);
		if (this.jobStates != null) {
			builder.append(this.jobStates);
		}
		
		return builder.toHashCode();
	}
}
