/*
 * A TileJob that also carries a PrecacheScheduledInfo with its schedule and the results of each
 * run. equals and hashCode include that field on top of the inherited ones.
 */
package com.torrerio.iexpress.web.commontypes;

import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.tilesource.TilesetDesc;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 预缓存Job对象  <br/>
 *
 */
public class PrecacheJob extends TileJob {


	/**
	 * 定时配置信息与执行结果信息
	 */
	public PrecacheScheduledInfo scheduledInfo;

	public PrecacheJob() {
		super();
	}
	
	public PrecacheJob(String owner, JobInfo jobInfo, JobState jobState, TilesetDesc tileSet,
			PrecacheScheduledInfo scheduledInfo) {
		super(owner, jobInfo, jobState, tileSet);
		this.scheduledInfo = scheduledInfo;
	}

	public PrecacheJob(PrecacheJob other) {
		super(other);
		// The copy shares the same PrecacheScheduledInfo instance, so history added through one
		// job is visible through the other.
		this.scheduledInfo = other.scheduledInfo;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
	        return false;
	    }
	    if (other == this) {
	        return true;
	    }
	    if (!(other instanceof PrecacheJob)) {
	        return false;
	    }
		return super.equals(other) && equalsScheduledInfo((PrecacheJob) other);
	}

	private boolean equalsScheduledInfo(PrecacheJob other) {
		// PrecacheScheduledInfo defines no equals, so two jobs match here only when they hold the
		// same instance or both hold null.
		return (new EqualsBuilder()).append(scheduledInfo, other.scheduledInfo).isEquals();
	}
	
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires, and hashing the field by its identity
		// hash stays consistent with the equals above.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1312241607, 1312241609);
		hashCodeBuilder.appendSuper(super.hashCode());
		hashCodeBuilder.append(this.scheduledInfo);
		
		return hashCodeBuilder.toHashCode();
	}
}
