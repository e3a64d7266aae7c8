/*
 * Snapshot of a tile-cutting task's progress: the scales and tile matrices, bounds per scale,
 * counts, speed, timing, current step, worker thread info, tile region and task type. The copy
 * constructor rebuilds each array with new element objects, so changes to a copy's arrays do not
 * reach the source. equals and hashCode cover every field and treat the optional ones
 * consistently, so equal snapshots hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 瓦片切片任务执行过程封装
 */
public class TaskExecutingState implements Serializable {
    private static final long serialVersionUID = -7465578776041722642L;
    /**
     * 需要切片的比例尺
     */
    public double[]           scaleDenominators;
    /**
     * 切片所用的tilematrix集合 存放TileMatrix集合
     */
    public TileMatrix[]       tileMatrixs;
    /**
     * 切片范围 只存放与缓存范围相交的顶层切片的范围 对应的scaleDenominators的size
     * 比如说scaleDenominators = [1,2] 那么此处对应的也是两个矩形范围
     */
    public Rectangle2D[]      tileTaskBounds;
    /**
     * 瓦片总数
     */
    public long               total;
    /**
     * 瓦片完成数
     */
    public long               completed;
    /**
     * 瓦片切片速度（平均速度） 按秒计
     */
    public double             speed;
    /**
     * 切片开始时间
     */
    public long               startTime;
    /**
     * 切片任务ID
     */
    public String             taskId;
    /**
     * 切片任务当前的阶段
     */
    public TaskExecutingStep  step;
    /**
     * 切片状态最后更新时间
     */
    private long              updateTime;
    /**
     * 待统计的工作线程信息。 <br>
     * 此线程信息并不一定都是本次任务的工作线程，可能是上一次任务的线程。
     */
    private ThreadRunningInfo[] threadInfos;

    /**
     * 需要切的瓦片范围，只有此瓦片范围的瓦片会输出。
     */
    public TileRegion tileRegion;

    /**
     * 切片任务类型，标记是全量切片还是增量切片
     */
    public TaskType taskType;

    public TaskExecutingState() {

    }

    /**
     * Expects a non-null source; every field carries over, including the private updateTime and
     * threadInfos.
     */
    public TaskExecutingState(TaskExecutingState state) {
        // A null array stays null; otherwise the doubles are copied into a new array of the same
        // length.
        this.scaleDenominators = ArrayUtils.clone(state.scaleDenominators);
        if (state.tileMatrixs != null) {
            this.tileMatrixs = new TileMatrix[state.tileMatrixs.length];
            for (int i = 0; i < state.tileMatrixs.length; i++) {
                // Each matrix goes through the TileMatrix copy constructor, so the new array holds
                // its own matrix objects rather than the source's.
                this.tileMatrixs[i] = new TileMatrix(state.tileMatrixs[i]);
            }
        }
        if (state.tileTaskBounds != null) {
            this.tileTaskBounds = new Rectangle2D[state.tileTaskBounds.length];
            for (int i = 0; i < state.tileTaskBounds.length; i++) {
                // The bounds are copied the same way, one new Rectangle2D for each scale.
                this.tileTaskBounds[i] = new Rectangle2D(state.tileTaskBounds[i]);
            }
        }
        this.total = state.total;
        this.completed = state.completed;
        this.speed = state.speed;
        this.taskId = state.taskId;
        this.startTime = state.startTime;
        this.updateTime = state.updateTime;
        this.step = state.step;
        if (state.threadInfos != null) {
            this.threadInfos = new ThreadRunningInfo[state.threadInfos.length];
            for (int i = 0; i < this.threadInfos.length; i++) {
                // The loop bound comes from the freshly sized array, which has the same length as
                // the source array.
                this.threadInfos[i] = new ThreadRunningInfo(state.threadInfos[i]);
            }
        }
        // Unlike the arrays above, tileRegion is shared by reference, so changes made through
        // either object's tileRegion show in both.
        this.tileRegion = state.tileRegion;
        this.taskType = state.taskType;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true at once; otherwise both checks below decide.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and super.equals is never reached.
        return TaskExecutingState.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        TaskExecutingState other = null;
        if (objToEqual instanceof TaskExecutingState) {
            other = (TaskExecutingState) objToEqual;
        } else {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        // The double array is compared element by element, and speed below is compared by bit
        // pattern, so two NaN speeds match.
        builder.append(this.scaleDenominators, other.scaleDenominators);
        builder.append(this.total, other.total);
        builder.append(this.completed, other.completed);
        builder.append(this.speed, other.speed);
        builder.append(this.startTime, other.startTime);
        builder.append(this.taskId, other.taskId);
        // updateTime is part of equality, so two snapshots of the same task taken at different
        // update times are unequal even when every count matches.
        builder.append(this.updateTime, other.updateTime);

        // Each optional field below is compared when either object's value is non-null.
        if (this.tileMatrixs != null || other.tileMatrixs != null) {
            // EqualsBuilder already treats two nulls as equal, so skipping the both-null case
            // gives the same result as appending; a null on only one side still fails.
            builder.append(this.tileMatrixs, other.tileMatrixs);
        }

        if (this.tileTaskBounds != null || other.tileTaskBounds != null) {
            builder.append(this.tileTaskBounds, other.tileTaskBounds);
        }

        if (this.step != null || other.step != null) {
            builder.append(this.step, other.step);
        }

        if (this.threadInfos != null || other.threadInfos != null) {
            builder.append(this.threadInfos, other.threadInfos);
        }

        if (this.tileRegion != null || other.tileRegion != null) {
            builder.append(this.tileRegion, other.tileRegion);
        }

        if (this.taskType != null || other.taskType != null) {
            builder.append(this.taskType, other.taskType);
        }

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, skipping null optional fields, so equal states hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1312241647, 1312241649);
        builder.append(this.scaleDenominators);
        builder.append(this.total);
        builder.append(this.completed);
        builder.append(this.speed);
        builder.append(this.startTime);
        builder.append(this.taskId);
        builder.append(this.updateTime);

        // Equal states always agree on which optional fields are null, because a null on only one
        // side fails equals, so skipping nulls here never gives equal states different hashes.
        if (this.tileMatrixs != null) {
            builder.append(this.tileMatrixs);
        }

        if (this.tileTaskBounds != null) {
            builder.append(this.tileTaskBounds);
        }
        if (this.step != null) {
            builder.append(this.step);
        }

        if (this.threadInfos != null) {
            builder.append(this.threadInfos);
        }
        if (this.tileRegion != null) {
            builder.append(this.tileRegion);
        }
        if (this.taskType != null) {
            builder.append(this.taskType);

        }
        return builder.toHashCode();
    }

}
