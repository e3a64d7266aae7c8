/*
 * A JobInfo for a timed precache task that adds its ScheduledSetting and folds that setting into
 * equals and hashCode after the inherited fields.
 */
package com.torrerio.iexpress.web.commontypes;

import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.geocdn.tiledelivery.ScheduledSetting;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 定时预缓存任务,继承自JobInfo
 *
 */
public class PrecacheJobInfo extends JobInfo {

	private static final long serialVersionUID = 1L;
	
    /**
     * 定时设置(周期、间隔...)
     */
    public ScheduledSetting scheduledSetting;

	public PrecacheJobInfo() {
		super();
	}
	
	public PrecacheJobInfo(PrecacheJobInfo other) {
		super(other);
		// The copy shares the ScheduledSetting reference rather than cloning it.
		this.scheduledSetting = other.scheduledSetting;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
	        return false;
	    }
	    if (other == this) {
	        return true;
	    }
	    if (!(other instanceof PrecacheJobInfo)) {
	        return false;
	    }
        return super.equals(other) && doEqual((PrecacheJobInfo) other);
	}

	private boolean doEqual(PrecacheJobInfo other) {
		// Two null settings count as equal; otherwise ScheduledSetting's own equals decides.
		return (new EqualsBuilder()).append(this.scheduledSetting, other.scheduledSetting).isEquals();
	}
	
	@Override
	public int hashCode() {
		// Uses the same odd seed pair as PrecacheJob, and the inherited hash is mixed in first so
		// that equal objects hash alike.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1312241607, 1312241609);
		hashCodeBuilder.appendSuper(super.hashCode());
		hashCodeBuilder.append(this.scheduledSetting);
				
		return hashCodeBuilder.toHashCode();
	}
}
