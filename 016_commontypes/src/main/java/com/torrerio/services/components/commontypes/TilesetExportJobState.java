package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片集导出任务的进度：待导出、正在导出和已导出的比例尺，瓦片计数与用时。
 */
public class TilesetExportJobState implements Serializable {

    private static final long serialVersionUID = 1L;

    public TilesetExportJobRunState runState;

    public long startTime;

    public long elapsedTime;

    public long remainTime;

    public int speedPerSecond;

    public int total;

    public int completed;

    /** 实际写入目标的瓦片数（空瓦片不写入） */
    public int actualCompleted;

    public List<TilesetExportScaleState> toExportScales;

    public ExporttingScaleState exporttingScale;

    public List<TilesetExportScaleState> exportedScales;

    public TilesetExportJobState() {
    }

    /**
     * The scale lists and the exporting scale are copied into new objects. A null state throws
     * NullPointerException.
     */
    public TilesetExportJobState(TilesetExportJobState state) {
        this.runState = state.runState;
        this.startTime = state.startTime;
        this.elapsedTime = state.elapsedTime;
        this.remainTime = state.remainTime;
        this.speedPerSecond = state.speedPerSecond;
        this.total = state.total;
        this.completed = state.completed;
        this.actualCompleted = state.actualCompleted;
        this.toExportScales = copy(state.toExportScales);
        this.exporttingScale = state.exporttingScale == null ? null : new ExporttingScaleState(state.exporttingScale);
        this.exportedScales = copy(state.exportedScales);
    }

    /**
     * 记下已导出完的比例尺（可为 null），并取出下一个待导出的比例尺作为正在导出的比例尺，从其瓦片矩阵的起始行列开始；没有待导出的比例尺时为 null。
     */
    public void completeScaleExportAndfindNext(TilesetExportScaleState exportedScale) {
        // The exported scale is stored as a copy, so the caller can go on changing its own.
        if (exportedScale != null) {
            if (exportedScales == null) {
                exportedScales = new ArrayList<TilesetExportScaleState>();
            }
            exportedScales.add(new TilesetExportScaleState(exportedScale));
        }
        // An empty or null queue ends here, and the exported scale above is still recorded.
        if (toExportScales == null || toExportScales.isEmpty()) {
            exporttingScale = null;
            return;
        }
        // Takes from the head, so scales export in list order and the list shrinks by one.
        // Example: with to-export [A, B], a call with null gives exporting A and queue [B]. A call
        // with A gives exported [A] and exporting B. A call with B gives exported [A, B] and
        // exporting null.
        TilesetExportScaleState next = toExportScales.remove(0);
        // A missing matrix or starting index falls back to a default TileIndex.
        TileIndex startingIndex = next.tileMatrix == null || next.tileMatrix.startingIndex == null ? new TileIndex()
                : new TileIndex(next.tileMatrix.startingIndex);
        exporttingScale = new ExporttingScaleState(next, startingIndex);
    }

    private static List<TilesetExportScaleState> copy(List<TilesetExportScaleState> scales) {
        if (scales == null) {
            return null;
        }
        List<TilesetExportScaleState> result = new ArrayList<TilesetExportScaleState>(scales.size());
        for (TilesetExportScaleState scale : scales) {
            result.add(scale == null ? null : new TilesetExportScaleState(scale));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TilesetExportJobState)) {
            return false;
        }
        TilesetExportJobState other = (TilesetExportJobState) obj;
        return new EqualsBuilder().append(runState, other.runState).append(startTime, other.startTime)
                .append(elapsedTime, other.elapsedTime).append(remainTime, other.remainTime)
                .append(speedPerSecond, other.speedPerSecond).append(total, other.total).append(completed, other.completed)
                .append(actualCompleted, other.actualCompleted).append(toExportScales, other.toExportScales)
                .append(exporttingScale, other.exporttingScale).append(exportedScales, other.exportedScales).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1241, 1243).append(runState).append(startTime).append(elapsedTime).append(remainTime)
                .append(speedPerSecond).append(total).append(completed).append(actualCompleted).append(toExportScales)
                .append(exporttingScale).append(exportedScales).toHashCode();
    }
}
