/*
 * Carries a task's progress as reported for a worker, namely worker id, run state, last finished
 * index and completed count, with a copying constructor and value equality over those four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * master和worker交互的信息载体，用于提交job时使用
 */
public class TileTaskState implements Serializable {


    private static final long serialVersionUID = 1512330871445987724L;

    public String workerId;

    /*
     * 任务进度信息
     *
     */
    public RunState runState;

    /*
     * 最后一个切图任务完成位置索引，目前主要用于记录
     */
    public TileIndex lastIndex;

    /*
     * 已完成切图任务数，用于记录任务完成数
     */
    public long completed;

    public TileTaskState(TileTaskState tileTaskState) {
        super();
        // A null source throws IllegalArgumentException.
        if (tileTaskState == null)
            throw new IllegalArgumentException();
        this.workerId = tileTaskState.workerId;
        // runState is shared with the source, while lastIndex below gets its own TileIndex copy
        // when present.
        this.runState = tileTaskState.runState;
        if (tileTaskState.lastIndex != null) {
            this.lastIndex = new TileIndex(tileTaskState.lastIndex);
        }

        this.completed = tileTaskState.completed;
    }

    /**
     * All fields start as null or zero.
     */
    public TileTaskState() {
        super();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            return preEqual(obj) && equalTo(obj);
        }
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and equality rests on equalTo alone.
        return TileTaskState.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        TileTaskState objToEqual = obj instanceof TileTaskState ? (TileTaskState) obj : null;
        if (objToEqual == null) {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.workerId, objToEqual.workerId);
        builder.append(this.runState, objToEqual.runState);
        builder.append(this.lastIndex, objToEqual.lastIndex);

        builder.append(this.completed, objToEqual.completed);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        int builder = 1312241639;
        // Seed and multiplier are both odd, which HashCodeBuilder requires; the same four fields
        // as in equals are hashed, so equal states hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(builder, builder + 2);

        hashCodeBuilder.append(this.workerId);
        hashCodeBuilder.append(this.runState);
        hashCodeBuilder.append(this.lastIndex);

        hashCodeBuilder.append(this.completed);

        return hashCodeBuilder.toHashCode();
    }

}
