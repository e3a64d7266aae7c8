/*
 * Serializable record of a job's id, its last task state and the thread running its deployment.
 * The copy constructor creates new nested objects. equals and hashCode look at the id and at
 * whichever nested values are present.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 用于记录任务执行状态的对象
 */
public class JobExecutingState implements Serializable {

    private static final long serialVersionUID = -4739477733108072919L;
    /**
     * 记录任务 id
     */
    public String jobId;
    /**
     * 上一次的任务状态
     */
    public TaskExecutingState lastTaskState;
    /**
     * 任务执行的线程信息
     */
    public ThreadRunningInfo deployJobThreadInfo;

    public JobExecutingState() {
        super();
    }

    /**
     * Nested values are copied through their own copy constructors; null ones stay null.
     */
    public JobExecutingState(JobExecutingState source) {
        this.jobId = source.jobId;
        if (source.lastTaskState != null) {
            this.lastTaskState = new TaskExecutingState(source.lastTaskState);
        }
        if (source.deployJobThreadInfo != null) {
            this.deployJobThreadInfo = new ThreadRunningInfo(source.deployJobThreadInfo);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this returns true, and Object's identity equals
        // never takes part.
        if (JobExecutingState.class.getSuperclass().equals(Object.class)) {
            return true;
        }

        return super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object obj = null;
        if (!(objToEqual instanceof JobExecutingState)) {
            return false;
        }
        JobExecutingState compared = (JobExecutingState) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.jobId, compared.jobId);
        // lastTaskState and deployJobThreadInfo are compared when either side's value is non-null.
        if (this.lastTaskState != null || compared.lastTaskState != null) {
            builder.append(this.lastTaskState, compared.lastTaskState);
        }
        if (this.deployJobThreadInfo != null || compared.deployJobThreadInfo != null) {
            builder.append(this.deployJobThreadInfo, compared.deployJobThreadInfo);
        }
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1312241643, 1312241645);
        builder.append(this.jobId);
        // A null field is left out rather than appended. This matches equals, which skips a field
        // only when both sides are null, so equal states hash equally.
        if (this.lastTaskState != null) {
            builder.append(this.lastTaskState);
        }
        if (this.deployJobThreadInfo != null) {
            builder.append(this.deployJobThreadInfo);
        }
        return builder.toHashCode();
    }
}
